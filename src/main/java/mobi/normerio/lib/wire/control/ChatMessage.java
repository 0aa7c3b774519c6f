/*
 * Chat message carrying sender, recipients, text, an optional location and media or attachment
 * details, with -1 marking most unset numbers. Equality builds on the base message's device type
 * and timestamp and adds only the message id, recipients, sender and text.
 */
package mobi.normerio.lib.wire.control;

import java.io.Serializable;
import java.util.Arrays;

import mobi.normerio.lib.phone.GlobalizedNumber;

public class ChatMessage extends TiklMessage {
    /**
     * Default for specialFlag; the page and avatar flags below are the other defined values.
     */
    public static final int NO_FLAG = -1;
    public static final int SPECIAL_FLAG_PAGE = 1;
    public static final int SPECIAL_FLAG_AVATAR = 2;
    /**
     * Default for length, used while the media length is not known.
     */
    public static final int UNKNOWN_LENGTH = -1;
    
    private static final long serialVersionUID = 1L;
    
    public GeoPoint location;
    /**
     * Starts as a placeholder number, so from is non-null unless a caller assigns null.
     */
    public GlobalizedNumber from = new GlobalizedNumber("us", "You forgot to initialize Chat from field");
    public GlobalizedNumber[] to;
    public String url;
    public String browserUrl;
    public String browserPreviewUrl;
    public String previewUrl;
    public String previewExt;
    public String liveAvatarUrl;
    public String message;
    public int msgId;
    /**
     * Here and for previewSize, attachmentSize and attachedMsgId, -1 means not set.
     */
    public int mediaType = -1;
    public int length = UNKNOWN_LENGTH;
    public int previewSize = -1;
    public String senderDisplayName;
    public String attachmentExt;
    public int attachmentSize = -1;
    public int specialFlag = NO_FLAG;
    public boolean ignoringUnknownMediaType = false;
    public boolean isWallPost = false;
    public int attachedMsgId = -1;
    public boolean resend = false;

    /**
     * Immutable coordinate pair; it implements Serializable because serializing a message whose
     * location is set needs every field's type to be serializable.
     */
    public static final class GeoPoint implements Serializable {
        public final double latitude;
        public final double longitude;

        public GeoPoint(final double latitude, final double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Fields outside the five compared, such as urls, location, flags and sizes, never affect
     * equality.
     */
    @Override
    public boolean equals(Object m) {
        if ((m instanceof ChatMessage)) {
            ChatMessage that = (ChatMessage) m;

            boolean fromEqual;
            // Null-safe comparison: two null senders match, and a null sender never matches a
            // non-null one.
            if (from == null) fromEqual = (that.from == null);
            else fromEqual = (from.equals(that.from));

            boolean messageEqual;
            if (message == null) messageEqual = (that.message == null);
            else messageEqual = (message.equals(that.message));

            // super.equals includes timeStamp, so two messages with the same id, sender,
            // recipients and text made at 1000 ms and 1001 ms are not equal.
            return super.equals(m) &&
                    msgId == that.msgId &&
                    Arrays.equals(to, that.to) &&
                    fromEqual &&
                    messageEqual;
        }
        return false;
    }
}
