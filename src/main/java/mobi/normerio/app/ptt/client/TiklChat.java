/*
 * Holds one conversation: its participants, an in-memory list of stored messages kept in a private
 * data file, and the link between that list and a chat screen's list adapter. Incoming messages
 * enter through addIncomingMessage, which stores them, may start media downloads, saves the file
 * and may raise a throttled notification. Outgoing messages are sent, kept in the list and given a
 * 20-second ack timeout. Row getters look messages up by list position, so adapter rows and list
 * indexes must stay aligned. loadChat must run before anything that touches the message list, and
 * UI changes are posted to the list view or the main thread.
 */
package mobi.normerio.app.ptt.client;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.ListView;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;

import app.social.FacebookManager;
import app.social.FriendsCache;
import app.storage.RateCalculator;
import app.storage.TiklDataFile;
import mobi.normerio.app.ptt.widget.TiklChatWidgetProvider;
import mobi.normerio.lib.im.ChatAudioPlayer;
import mobi.normerio.lib.im.ChatListManager;
import mobi.normerio.lib.im.ChatMediaOpener;
import mobi.normerio.lib.im.ChatMessageAdapter;
import mobi.normerio.lib.im.MediaFiles;
import mobi.normerio.lib.im.MediaReceiver;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.util.TimeFormatter;
import mobi.normerio.lib.wire.control.ChatMessage;

/**
 * Serializable, so the non-transient fields (participants, times, unread count, file name, cached
 * identity) travel with the object; the message list and UI references are transient and come back
 * through loadChat and setGuiTable.
 */
public class TiklChat implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Once an add brings the list to this size, checkMaxMsgAndRefresh drops the oldest message, so
     * at most 99 remain after each add: a list of 99 grows to 100 and is cut back to 99.
     */
    public static final int MAX_MESSAGES = 100;
    /**
     * The first entry decides whether the chat is a Facebook one (isFb) and starts every display
     * string.
     */
    private GlobalizedNumber[] participants;
    /**
     * Wall-clock time of the latest sent or received message, shown by getTitleHtml.
     */
    public long lastMessageTime = System.currentTimeMillis();
    /**
     * Stays null until loadChat reads it from the chat's own data file, and methods that call
     * messages.size() or add need it loaded.
     */
    private transient LinkedList<StoredChatMsg> messages;
    /**
     * Volatile because it is read inside runnables posted to the UI thread as well as by callers
     * on other threads.
     */
    private transient volatile ChatMessageAdapter myTable;
    /**
     * Counts messages added since the view last refreshed; refreshChatView and renderAll set it
     * back to zero.
     */
    private int unreadCount = 0;
    /**
     * Set once in the constructor and used both as the private data file name and as the key for
     * the chat's media storage.
     */
    private String chatFileName;
    /**
     * Null when no screen shows this chat, and most UI methods return early in that case.
     */
    public transient volatile ChatActivity myActivity;
    /**
     * Built once by myChatNumber for non-Facebook chats and kept between calls.
     */
    private GlobalizedNumber myCachedLocalNumber;
    /**
     * Time of the last new-message notification; addAndNotify spaces notifications at least five
     * seconds apart.
     */
    public long lastNotifcationTime = 0;

    public static final String TAG = "TiklChat";
    /**
     * Delay in milliseconds before an outgoing message's ack timeout runs.
     */
    public static final int MESSAGE_TIMEOUT_VALUE = 20000;
    /**
     * Status codes compared with getMessageStatus; in getStatusIcon only delivered and in transit
     * change the icon, and every other value, this one included, shows the undelivered icon.
     */
    public static final int MESSAGE_STATE_UNDEFINED = 255;
    public static final int MESSAGE_IN_TRANSIT = 0;
    public static final int MESSAGE_LOST = 1;
    public static final int MESSAGE_DELIVERED = 2;

    /**
     * The file name is the hash of all participant strings joined in order, so the same
     * participants in the same order always map to the same file, while another order gives
     * another hash. If joining throws, for example on a null entry, a time-stamped name is hashed
     * instead, and it will differ on every run.
     */
    public TiklChat(GlobalizedNumber[] chatParticpants) {
        participants = chatParticpants;
        String fname = "";
        try {
            for (int i = 0; i < participants.length; i++) {
                fname += participants[i].toString();
            }
        } catch (Exception e) {
            new StringBuilder("Exception while constructing chat..").append(e.getMessage());
            fname = "defaultchatname" + System.currentTimeMillis();
        }
        // String.hashCode can be negative, so the name may contain a minus sign right after the
        // prefix.
        int fileHash = fname.hashCode();
        chatFileName = TAG + fileHash;
    }

    /**
     * Needs the list to be loaded, since it reads messages.size().
     */
    public void printChatInfo() {
        new StringBuilder("------------- Chat Info...message count = ").append(messages.size()).append(" filename = ")
                .append(chatFileName);
        new StringBuilder("Chat Info...last message at = ").append(TimeFormatter.formatDateTime(lastMessageTime));
        for (int i = 0; i < participants.length; i++) {
            new StringBuilder("Chat Particpant:").append(i).append(":").append(participants[i].toString());
        }
    }

    public int getParticpantCount() {
        return participants.length;
    }

    public GlobalizedNumber[] getParticpants() {
        return participants;
    }

    /**
     * Appends the localized word for the local user after the other names, for example "A,B"
     * becomes "A,B,me".
     */
    public String getParticpantsForDisplay() {
        String val = getDestinationsForDisplay();
        String me = TiklService.context.getString(R.string.me);
        return val + "," + me;
    }

    /**
     * Joins each participant's display name with commas in array order; index 0 is read without a
     * check, so at least one participant is required.
     */
    public String getDestinationsForDisplay() {
        String val = chatNumToName(participants[0]);
        for (int i = 1; i < participants.length; i++) {
            val = val + "," + chatNumToName(participants[i]);
        }
        return val;
    }

    /*
     * Send refresher acks upon launching chat to delete old messages that might
     * be pending delivery
     */
    public void sendRefresherAcks() {
        // Runs only while a screen is attached and sends an ack with id -1 from the local number
        // to each participant; the first exception ends the loop and is dropped.
        if (myActivity != null) {
            try {
                GlobalizedNumber me = myChatNumber();
                for (int i = 0; i < participants.length; i++) {
                    GlobalizedNumber sender = participants[i];
                    ChatListManager.INSTANCE.sendAck(-1, me, sender);
                }
            } catch (Exception e) {
                new StringBuilder("Exception wile sending refersher acks ").append(e);
            }
        }
    }

    /**
     * Every position-based getter goes through here: an index outside the list, or a list that is
     * not loaded yet, throws inside the try and gives null, so callers only need a null check.
     */
    private StoredChatMsg oneMsgAt(int position) {
        StoredChatMsg msg = null;
        try {
            msg = messages.get(position);
        } catch (Exception e) {

        }
        if (msg == null)
            return null;
        return msg;
    }

    /**
     * Only messages that carry an acks array get a delivery status; in this class that array is
     * set only by persistMsg, for outgoing messages.
     */
    public boolean showStatus(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return false;
        return (msg.acks != null);
    }

    /**
     * Gives 0 when no message exists at the position, because the null dereference is caught.
     */
    public int getMediaType(int position) {
        int mt = 0;
        try {
            StoredChatMsg msg = oneMsgAt(position);
            mt = msg.mediaType;
        } catch (Exception e) {
            return mt;
        }
        return mt;
    }

    public String getMediaPath(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null || msg.attachMentPath == null)
            return null;
        return msg.attachMentPath;
    }

    /**
     * When no attachment path is stored, as after processMediaMsg cleared it for a preview
     * download, a new one is made from the saved extension. Returns true once a MediaReceiver
     * download has started, and false when there is no message or no path could be made.
     */
    public boolean downloadFullMsg(int position) {
        boolean status = false;
        StoredChatMsg msg = oneMsgAt(position);
        if (msg != null) {
            if (msg.attachMentPath == null) {
                // Generate attachment file name and download it
                msg.attachMentPath = getAttachmentFileName(msg.attachmentExt);
                if (msg.attachMentPath == null) {
                    return status;
                }
            }
            new StringBuilder("Downloading Full Message Attachment at ").append(msg.attachMentPath);
            MediaReceiver dm = new MediaReceiver(msg, this);
            dm.startDownload();
            status = true;
        }
        return status;
    }

    public boolean isDownloadingFullMsg(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return false;
        return msg.downloadingAttachment;
    }

    public String getPreviewPath(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return null;
        return msg.previewPath;
    }

    public boolean isDownloadingPreviewOrVoice(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return false;
        return msg.downloadPreviewOrVoice;
    }

    public boolean isUploadingPreview(int position) {

        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return false;
        return msg.uploadingPreview;

    }

    public boolean msgUnread(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return false;
        return msg.unread;
    }

    public int getMediaLen(int position) {
        int length = 0;
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return length;
        return msg.length;
    }

    public int getMediaAttachmentSize(int position) {
        int length = 0;
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return length;
        return msg.attachmentSize;
    }

    /**
     * A message is the user's own when its sender equals the current identity from myChatNumber; a
     * null sender or a null identity counts as not own.
     */
    public boolean isFromMe(int position) {
        boolean status = false;
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return false;
        if (msg.from != null && msg.from.equals(myChatNumber()))
            status = true;
        return status;
    }

    /**
     * Clears only the per-message flag; unreadCount is kept separately and is not changed here.
     */
    public void markRead(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return;
        msg.unread = false;
    }

    /**
     * The player is created once and cached on the message, and its index is rewritten on every
     * call because dropping the oldest message shifts every position down by one.
     */
    public ChatAudioPlayer getVoicePlayer(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return null;
        if (msg.voicePlayer == null) {
            msg.voicePlayer = new ChatAudioPlayer(position, this);
        }
        msg.voicePlayer.index = position;
        return msg.voicePlayer;
    }

    /**
     * Same caching and index refresh as getVoicePlayer, for the media opener.
     */
    public ChatMediaOpener getImagePlayer(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return null;
        if (msg.imagePlayer == null) {
            msg.imagePlayer = new ChatMediaOpener(position, this);
        }
        msg.imagePlayer.index = position;
        return msg.imagePlayer;
    }

    /**
     * A missing message is treated as lost, so it shows the undelivered icon.
     */
    public int getStatusIcon(int position) {
        int icon = R.drawable.nodeliver_24x24;
        StoredChatMsg msg = oneMsgAt(position);
        int status = MESSAGE_LOST;
        if (msg != null)
            status = msg.getMessageStatus();
        if (status == MESSAGE_LOST)
            ;
        else if (status == MESSAGE_DELIVERED) {
            icon = R.drawable.delivered_24x24;
        } else if (status == MESSAGE_IN_TRANSIT) {
            icon = R.drawable.quick_restart_24x24;
        }
        return icon;
    }

    /**
     * Returns a one-item placeholder array when no message is at the position, so element 0 always
     * exists.
     */
    public String[] getStatusForDisplay(int position) {
        StoredChatMsg msg = oneMsgAt(position);
        if (msg == null)
            return new String[] {
                "Null and Unknown"
            };
        return msg.getStatusForDisplay();
    }

    public boolean matchParticipants(GlobalizedNumber[] list) {
        return GlobalizedNumber.sameNumbers(participants, list);
    }

    /**
     * Synchronized with the other send and store methods so that additions to the list do not
     * interleave. The copy is marked unread and has no local paths yet. Types 0 and -1 are plain
     * text and are added at once, and any other type goes through processMediaMsg, which chooses
     * paths and may start downloads.
     */
    public synchronized void addIncomingMessage(ChatMessage msg) {
        new StringBuilder("Adding message to chat of MediaType ").append(msg.mediaType);

        StoredChatMsg chatMsg = new StoredChatMsg();
        chatMsg.message = msg.message;
        chatMsg.from = msg.from;
        chatMsg.to = msg.to;
        chatMsg.timeStamp = msg.timeStamp;
        chatMsg.msgId = msg.msgId;
        chatMsg.mediaType = msg.mediaType;
        chatMsg.previewUrl = msg.previewUrl;
        chatMsg.url = msg.url;
        chatMsg.length = msg.length;
        new StringBuilder("Received chat length=").append(chatMsg.length).append(" seconds");
        chatMsg.attachmentSize = msg.attachmentSize;
        chatMsg.previewSize = msg.previewSize;
        chatMsg.attachmentExt = msg.attachmentExt;
        chatMsg.previewExt = msg.previewExt;
        chatMsg.previewPath = null;
        chatMsg.attachMentPath = null;
        chatMsg.unread = true;
        if (msg.mediaType == 0 || msg.mediaType == -1) {
            addAndNotify(chatMsg);
        } else {
            processMediaMsg(chatMsg);
        }
    }

    /**
     * Without an extension the path from getTmfPath is used; with one, a new path from
     * createFilePath gets the extension appended, so "jpg" gives that path plus ".jpg". Returns
     * null when createFilePath gives null.
     */
    private String getAttachmentFileName(String extension) {
        String attachmentPath = null;

        String storageDir = getFlashStorageFileName();
        attachmentPath = MediaFiles.getTmfPath(storageDir);
        // An empty extension is handled like a missing one.
        if (extension != null && extension.compareToIgnoreCase("") != 0) {
            String tmpString = MediaFiles.createFilePath(storageDir);
            if (tmpString == null) {
                return null;
            }
            attachmentPath = tmpString + "." + extension;
        }
        return attachmentPath;
    }

    /**
     * Chooses the attachment path and the preview destination, stores the message, and then starts
     * at most one download, for either the preview or the full media.
     */
    private void processMediaMsg(StoredChatMsg chatMsg) {
        String destinationPath = null;
        String attachmentPath = getAttachmentFileName(chatMsg.attachmentExt);
        destinationPath = MediaFiles.getTmfPath(getFlashStorageFileName());
        if (chatMsg.previewUrl != null) {
            chatMsg.previewPath = destinationPath;
        }
        chatMsg.attachMentPath = attachmentPath;
        // The message is listed and saved before any download, so it appears even when the checks
        // below stop the downloads.
        addAndNotify(chatMsg);
        if (attachmentPath == null) {
            // Cannot write to media path.. checked sd card data directory
            return;
        }
        if (destinationPath == null) {
            // Cannot obtain thumbnail file for preview, not downloading media
            return;
        }
        boolean identicalMedia = false;
        if (chatMsg.previewUrl != null && chatMsg.url != null) {
            identicalMedia = (chatMsg.previewUrl.compareToIgnoreCase(chatMsg.url) == 0);
        }
        new StringBuilder("Received Message Preview Url ").append(chatMsg.previewUrl);
        new StringBuilder("Received Message Url ").append(chatMsg.url);
        // With a preview, only the preview is fetched now, on its own thread. Clearing
        // attachMentPath makes downloadFullMsg generate a new path later and fetch the full media
        // when asked.
        if (chatMsg.previewUrl != null) {
            MediaReceiver dm = new MediaReceiver(chatMsg, this);
            new StringBuilder("Preview in message...downloading ").append(chatMsg.previewUrl);
            chatMsg.attachMentPath = null;
            // The receiver was built from the message, so its url, destination and flags are
            // switched to the preview before the thread starts.
            dm.url = dm.msg.previewUrl;
            dm.destinationPath = dm.msg.previewPath;
            dm.msg.downloadPreviewOrVoice = true;
            dm.msg.downloadingAttachment = false;
            Thread dmThread = new Thread(dm);
            dmThread.start();
        } else {
            new StringBuilder("No preview available..downloading full media ").append(chatMsg.url);
            // Without a preview, only types 10 and 11 that have a URL download the full media at
            // once; other types keep their generated path for a later downloadFullMsg.
            if (chatMsg.url != null
                    && (chatMsg.mediaType == 10 || chatMsg.mediaType == 11)) {
                MediaReceiver dm = new MediaReceiver(chatMsg, this);
                chatMsg.previewPath = null;
                dm.startDownload();
            }
            return;
        }
    }

    /**
     * Order matters: add, raise the unread count (which also refreshes the widget), trim and
     * refresh the view, then save, so the saved file already reflects the trim. A notification is
     * shown only when no screen is attached or the chat screen is not in the foreground. For
     * example, messages at 0 s and 3 s give one notification, and a third at 6 s gives another
     * because 6000 ms exceeds 5000 ms.
     */
    public void addAndNotify(final StoredChatMsg chatMsg) {
        messages.add(chatMsg);
        lastMessageTime = System.currentTimeMillis();
        this.setUnreadCount(unreadCount + 1);
        this.checkMaxMsgAndRefresh();

        this.saveChat();
        this.printChatInfo();
        if (myActivity == null || ChatActivity.isFg() == false) {
            if ((System.currentTimeMillis() - lastNotifcationTime) > 5000) {
                NotificationHelper.notifyNewChatMessage();
                lastNotifcationTime = System.currentTimeMillis();
            }

        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Every change, resets to zero included, also refreshes the chat widget using
     * TiklService.context.
     */
    private void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        new StringBuilder("Updated unreadCount to ").append(this.unreadCount).append(" for chat ")
                .append(this.getParticpantsForDisplay());
        TiklChatWidgetProvider.refreshChatWidget(TiklService.context, this);
    }

    /**
     * When the add has brought the list to 100, the oldest message is removed. Otherwise the
     * adapter gains one row. The view is refreshed and scrolled to the end in both cases.
     */
    private void checkMaxMsgAndRefresh() {
        if (messages.size() >= MAX_MESSAGES) {
            new StringBuilder("TiKLChat messages reached max = ").append(messages.size());
            // The adapter is not grown here: one message was added and one removed, so the row
            // count stays the same.
            messages.removeFirst();
        } else {
            addOneEntryToTable();
        }
        refreshChatView();
        scrollToBottom();
    }

    /**
     * Posts to the list view so the adapter changes on the UI thread; the entry text only adds a
     * row, matching how renderAll builds one entry per message.
     */
    private void addOneEntryToTable() {
        if (myActivity == null) {
            return;
        }
        final ListView listView = myActivity.getListView();
        if (listView == null) {
            return;
        }
        listView.post(new Runnable() {
            public void run() {
                // Checked again inside the runnable because the screen may detach between posting
                // and running.
                if (myTable != null) {
                    myTable.add("New Message");
                }
            }
        });
    }

    /**
     * Attaches the screen and the adapter that all UI updates use; call it before renderAll, which
     * uses the adapter without a null check.
     */
    public void setGuiTable(ChatMessageAdapter aTable, ChatActivity parent) {
        myTable = aTable;
        myActivity = parent;
    }

    /**
     * Rebuilds the adapter with one entry per stored message and resets the unread count. myTable
     * is read once into a local so a concurrent setGuiTable cannot swap adapters in the middle of
     * the loop. Needs a non-null adapter and a loaded list.
     */
    public void renderAll() {
        ChatMessageAdapter tmpTable = myTable;
        tmpTable.clear();
        int count = messages.size();
        for (int k = 0; k < count; k++) {
            tmpTable.add("Rendering Message Number " + k);
        }
        this.setUnreadCount(0);
    }

    /**
     * Sends first, then stores the message with one ack slot per participant and arms the
     * 20-second timeout. The view is trimmed and refreshed only when an adapter is attached, and
     * no data file is written here.
     */
    public synchronized void sendTextMessage(String text) {
        ChatMessage sentMessage = sendMsg(text, 0);
        StoredChatMsg chatMsg = persistMsg(sentMessage, 0, null, null);
        lastMessageTime = System.currentTimeMillis();
        if (myTable != null) {
            checkMaxMsgAndRefresh();
        }
        setTimeOut(chatMsg, MESSAGE_TIMEOUT_VALUE);
    }

    /**
     * Stores an outgoing media message under a fresh random id without sending it. The caller
     * later passes the result to sendPersistedMsg, which arms the timeout and transmits. Sizes and
     * extensions come from the local files in persistMsg.
     */
    public StoredChatMsg persistAndGet(String text, int mediaType, String localPath, String thumbNailPath,
            String fullMediaUrl, String fullMediaUrlThumbNail, int length) {
        ChatMessage newSentMsg = fillMsgFields(text, mediaType, fullMediaUrl, fullMediaUrlThumbNail, length);
        newSentMsg.msgId = ChatListManager.INSTANCE.random.nextInt();
        StoredChatMsg newMsg = persistMsg(newSentMsg, mediaType, localPath, thumbNailPath);
        lastMessageTime = System.currentTimeMillis();
        if (myTable != null) {
            checkMaxMsgAndRefresh();
        }
        return newMsg;
    }

    /**
     * The timeout is armed before reTransmit and fires 20 seconds later whether or not acks
     * arrive; processAckTimeOut then settles the state.
     */
    public void sendPersistedMsg(StoredChatMsg chatMsg) {
        setTimeOut(chatMsg, MESSAGE_TIMEOUT_VALUE);
        chatMsg.reTransmit();
    }

    /**
     * Text messages carry no URLs and a length of -1. The id comes from the shared random in
     * ChatListManager and is also the key persistMsg uses in messageCache.
     */
    private ChatMessage sendMsg(String text, int mt) {
        ChatMessage sentMsg = fillMsgFields(text, mt, null, null, -1);
        sentMsg.msgId = ChatListManager.INSTANCE.random.nextInt();
        ConnectionManager.getInstance().sendMessage(sentMsg);
        new StringBuilder("Sent chat message id: ").append(sentMsg.msgId).append(" :").append(sentMsg.message);
        return sentMsg;
    }

    /**
     * Recipients are the participants array itself, and the sender is the current identity, which
     * is null if myChatNumber could not build one.
     */
    private ChatMessage fillMsgFields(String text, int mt, String fullMediaUrl, String fullMediaUrlThumbNail, int length) {

        ChatMessage sentMsg = new ChatMessage();
        sentMsg.from = myChatNumber();
        sentMsg.to = participants;
        sentMsg.message = text;
        sentMsg.mediaType = mt;
        sentMsg.url = fullMediaUrl;
        sentMsg.previewUrl = fullMediaUrlThumbNail;
        sentMsg.length = length;
        new StringBuilder("Chat's mt=").append(sentMsg.mediaType).append(", url=").append(sentMsg.url)
                .append(", previewUrl=").append(sentMsg.previewUrl).append(", length=").append(sentMsg.length);
        return sentMsg;
    }

    /**
     * Stores the message only in memory and in the shared cache; the data file is written only
     * when saveChat runs.
     */
    private StoredChatMsg persistMsg(ChatMessage sentMessage, int mt, String localPath, String thumbNailPath) {
        StoredChatMsg chatMsg = new StoredChatMsg();
        chatMsg.from = sentMessage.from;
        chatMsg.to = sentMessage.to;
        chatMsg.message = sentMessage.message;
        chatMsg.msgId = sentMessage.msgId;
        // One ack slot per recipient, aligned by index with the to array.
        chatMsg.acks = new int[sentMessage.to.length];
        chatMsg.timeStamp = sentMessage.timeStamp;
        chatMsg.mediaType = mt;
        chatMsg.length = sentMessage.length;
        chatMsg.attachMentPath = localPath;
        chatMsg.previewPath = thumbNailPath;
        // File.length gives 0 for a missing file; any exception leaves size and extension unset,
        // and the message is still added.
        try {
            if (localPath != null) {
                File file = new File(localPath);
                chatMsg.attachmentSize = (int) file.length();
                chatMsg.attachmentExt = MediaFiles.getFileExtension(localPath);
                new StringBuilder("Persisted message with extension ").append(chatMsg.attachmentExt);
            }
            if (thumbNailPath != null) {
                File file = new File(thumbNailPath);
                chatMsg.previewSize = (int) file.length();
                chatMsg.previewExt = MediaFiles.getFileExtension(thumbNailPath);
                new StringBuilder("Persisted preview with extension ").append(chatMsg.previewExt);
            }
        } catch (Exception e) {

        }
        messages.add(chatMsg);
        // Keyed by the string form of msgId so the message can be found by id without scanning
        // this list.
        ChatListManager.INSTANCE.messageCache.put(Integer.toString(chatMsg.msgId), chatMsg);
        return chatMsg;

    }

    /**
     * Facebook chats use the Facebook identity, normalized on each call. Other chats build the
     * number from the device's country code and phone number once and cache it. If that throws
     * IllegalArgumentException, the method returns null and retries on the next call.
     */
    public GlobalizedNumber myChatNumber() {
        GlobalizedNumber me = null;
        if (isFb()) {
            FacebookManager.getInstance();
            me = FacebookManager.getGlobalizedNumber().normalize();
        } else {
            if (myCachedLocalNumber == null) {
                try {
                    myCachedLocalNumber = GlobalizedNumber.createValid(DeviceInfo.INSTANCE.getCountryCode(),
                            DeviceInfo.INSTANCE.getPhoneNumber());
                    me = myCachedLocalNumber;
                } catch (IllegalArgumentException e) {
                }
            } else {
                me = myCachedLocalNumber;
            }
        }
        return me;
    }

    /**
     * Decided only by the first participant's pseudo country code "fb", compared ignoring case.
     */
    public boolean isFb() {
        return participants[0].countryCode_.equalsIgnoreCase("fb");
    }

    /**
     * Messages from the current identity get the localized label for the local user; everyone else
     * goes through chatNumToName.
     */
    public String getChatUserName(GlobalizedNumber from) {
        String displayName = null;
        if (from.equals(myChatNumber())) {
            displayName = TiklService.context.getString(R.string.me);
        } else {
            displayName = chatNumToName(from);
        }
        return displayName;
    }

    /**
     * The pseudo country code "fb" means the number field holds a Facebook id, which is turned
     * into a friend name from the cache. Real numbers are formatted for display, and null gives a
     * fixed placeholder.
     */
    public static String chatNumToName(GlobalizedNumber from) {
        if (from == null) {
            return "Null Name";
        } else if (from.countryCode_.compareToIgnoreCase("fb") == 0) {
            return FriendsCache.getInstance().getFriendName(from.phoneNumber_);
        } else {
            return PhoneDisplayFormatter.format(from.phoneNumber_);
        }
    }

    /**
     * Builds a bold header with the sender, the time and, for some media types, the size, followed
     * by the escaped text body for types that are not rich media. A missing message gives empty
     * text.
     */
    public Spanned getMessageHtml(int position) {
        ChatMessage msg = oneMsgAt(position);
        if (msg == null)
            return Html.fromHtml("");
        String sender = getChatUserName(msg.from);
        String nameColoring = "#1589FF";
        String messageColoring = "#FFCC33";
        String time = "<small> - " + TimeFormatter.formatDateTime(msg.timeStamp) + "</small>";
        String msgSize = "";
        // Size is shown only for types other than text (0, -1) and 10 or 11, using integer
        // division: 1536 bytes shows "1 KB" and 900 bytes shows "0 KB".
        if (msg.mediaType != 0 && msg.mediaType != -1 && msg.mediaType != 11
                && msg.mediaType != 10) {
            msgSize = "<small> (" + msg.attachmentSize / 1024 + " KB)</small>";
        }
        // The red highlight depends on the display name being "me" ignoring case.
        if (sender.compareToIgnoreCase("me") == 0) {
            nameColoring = "#FF0000";
        }
        String htmlMsg = "<b>";
        htmlMsg += "<font color=\"" + nameColoring + "\">" + sender;
        htmlMsg += time;
        htmlMsg += msgSize;
        htmlMsg += "</font></b><br>";
        if (!isSupportedRichMediaType(msg.mediaType)) {
            // Message text comes from other users, so it is escaped before being rendered as HTML
            htmlMsg += "<font color=\"" + messageColoring + "\">"
                    + (msg.message == null ? null : TextUtils.htmlEncode(msg.message)) + "</font>";
        }
        return Html.fromHtml(htmlMsg);
    }

    /**
     * Types 10, 11, 20 and 30 count as rich media, so getMessageHtml leaves out their text body.
     */
    static public boolean isSupportedRichMediaType(int mediaType) {
        return ((mediaType == 10) || (mediaType == 11)
                || (mediaType == 20) || (mediaType == 30)
                );
    }

    /**
     * Participant names are bold only while there are unread messages. The second line shows the
     * last message time and the count, for example "( 3 " followed by the localized new-message
     * label and " )".
     */
    public Spanned getTitleHtml() {
        String newMessageLabel = TiklService.context.getString(R.string.newmessage);
        String members = getParticpantsForDisplay();
        String date = TimeFormatter.formatDateTime(lastMessageTime);
        String color = "#FFCC33";
        String htmlMsg = "";
        if (unreadCount > 0) {
            htmlMsg += "<font color=\"" + color + "\">" + "<b>";
        } else {
            htmlMsg += "<font color=\"" + color + "\">";
        }
        htmlMsg += members;
        if (unreadCount > 0) {
            htmlMsg += "</b>";
        }
        htmlMsg += "<small><br>";
        htmlMsg += date + " ( ";
        htmlMsg += unreadCount + " " + newMessageLabel + " )";
        htmlMsg += "</small>";
        htmlMsg += "</font>";

        return Html.fromHtml(htmlMsg);
    }

    /**
     * Targets the adapter's last row; with an empty adapter the index is -1, and any failure from
     * setSelection is caught in scrollToPosition.
     */
    public void scrollToBottom() {
        if (myTable == null)
            return;
        int index = myTable.getCount() - 1;
        scrollToPosition(index);
    }

    /**
     * Runs on the list view's thread and checks myTable again when the runnable runs, since the
     * screen may detach in between.
     */
    public void scrollToPosition(final int index) {
        if (myActivity == null)
            return;
        final ListView listView = myActivity.getListView();
        if (listView == null)
            return;
        listView.post(new Runnable() {
            public void run() {
                if ((myTable == null) || (listView == null))
                    return;
                try {
                    listView.setSelection(index);
                    new StringBuilder("scrolltoposition Set list position to.. ").append(index);
                } catch (Exception e) {
                    // Boundary condition
                }
            }
        });
    }

    /**
     * After notifying the adapter on the UI thread, unreadCount is set to zero, so messages count
     * as seen while a view is attached; that reset also refreshes the widget.
     */
    public void refreshChatView() {
        if (myActivity == null) {
            return;
        }
        final ListView listView = myActivity.getListView();
        if (listView == null) {
            return;
        }
        listView.post(new Runnable() {
            public void run() {
                if (myTable != null) {
                    myTable.notifyDataSetChanged();
                    setUnreadCount(0);
                }
            }
        });

    }

    /**
     * Runs on the main looper after the delay, whatever acks have arrived by then; exceptions are
     * caught so a failing timeout cannot break the main thread.
     */
    public void setTimeOut(final StoredChatMsg msg, int milliSeconds) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                new StringBuilder("Timeout initiated for message ").append(msg.msgId);
                try {
                    msg.processAckTimeOut();
                    refreshChatView();
                } catch (Exception e) {
                    new StringBuilder("Exception while timing out on message..").append(e.getMessage());
                }
            }
        }, milliSeconds);
    }

    /**
     * True as soon as any stored message reports MESSAGE_IN_TRANSIT; false when the list is not
     * loaded or is empty.
     */
    private boolean hasOutStandingAcks() {
        boolean hasOutStandingAcks = false;
        if (messages == null)
            return hasOutStandingAcks;
        for (int i = 0; i < messages.size(); i++) {
            StoredChatMsg currentMsg = messages.get(i);
            if (currentMsg.getMessageStatus() == MESSAGE_IN_TRANSIT) {
                hasOutStandingAcks = true;
                break;
            }

        }
        return hasOutStandingAcks;
    }

    /**
     * True as soon as any message has a preview or voice download flagged; false before loadChat.
     */
    private boolean isDownloadingMedia() {
        boolean downloadingMedia = false;
        if (messages == null)
            return downloadingMedia;
        for (int i = 0; i < messages.size(); i++) {
            StoredChatMsg currentMsg = messages.get(i);
            if (currentMsg.downloadPreviewOrVoice) {
                downloadingMedia = true;
                break;
            }
        }
        return downloadingMedia;
    }

    /**
     * Writes the whole message list to the private file named chatFileName. It is synchronized
     * with loadChat so a save and a load of the same chat do not interleave.
     */
    protected synchronized void saveChat() {
        new StringBuilder("Saving TiklChat file ").append(chatFileName).append("->")
                .append(this.getParticpantsForDisplay());
        TiklDataFile tdf = new TiklDataFile(TiklService.context, chatFileName);
        tdf.openForWriting();
        tdf.write(messages);
        tdf.close();
    }

    /**
     * Does nothing after the first successful call. A read failure, a failed cast or a null result
     * leaves a fresh empty list, so messages is non-null afterwards.
     */
    public synchronized void loadChat() {
        new StringBuilder("Loading TiklChat file ").append(chatFileName).append("->")
                .append(this.getParticpantsForDisplay());
        if (messages != null)
            return;
        TiklDataFile tdf = new TiklDataFile(TiklService.context, chatFileName);
        tdf.openForReading();
        try {
            // The file is expected to hold the LinkedList that saveChat wrote; any exception here
            // is caught and replaced by an empty list below.
            messages = (LinkedList<StoredChatMsg>) tdf.read();
            tdf.close();
        } catch (Exception e) {
            new StringBuilder("Exception while loading chat messages..").append(e.getMessage());
            tdf.close();
            messages = null;
        }
        if (messages == null) {
            messages = new LinkedList<StoredChatMsg>();
        }
    }

    /**
     * Empties the in-memory list, deletes the private data file, then removes this chat's media
     * directory; media errors are ignored, and the object can still be used with an empty list.
     */
    public void delete() {
        if (messages != null) {
            messages.clear();
        }
        TiklDataFile tdf = new TiklDataFile(TiklService.context, chatFileName);
        tdf.context.deleteFile(tdf.fileName);
        new StringBuilder("Deleted data file...").append(tdf.fileName);
        // delete all media files
        try {
            RateCalculator.deleteRecursive(new File(MediaFiles.getMediaDir(chatFileName)));
        } catch (Exception e) {
        }
    }

    /**
     * The data file name also keys this chat's media storage in MediaFiles.
     */
    public String getFlashStorageFileName() {
        return chatFileName;
    }
}
