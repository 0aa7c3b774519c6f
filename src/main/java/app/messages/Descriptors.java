/*
 * Reflective protobuf codec for the control messages: Message finds each subclass's public @Tag
 * fields once, sorts them by field number and caches them, then toByteArray writes them and read
 * fills them through CodedOutputStream and CodedInputStream. Nested messages recurse through the
 * same code, repeated fields are List fields written one element per tag, and Envelope adds the
 * length prefix that frames messages on a stream. Each builder wraps one fresh message and sets
 * the matching has-flag with every optional field, which is what decides whether toByteArray
 * writes that field.
 */
package app.messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

/**
 * Control protocol messages in the protobuf wire format. Each message keeps its values in public
 * fields; a field marked with {@link Tag} is sent under that field number, and a field with a
 * has-flag only when the flag is set. Builders fill the fields and set the flags.
 */
public final class Descriptors
{
    /**
     * Only a holder for the nested types; it is never instantiated.
     */
    private Descriptors()
    {
    }

    /** Field number of a message field, and the name of its has-flag if it has one. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Tag
    {
        /**
         * Protobuf field number used both for writing and for matching incoming tags; numbers must
         * be unique within a message, since read keeps the last field that matches.
         */
        int value();

        /**
         * Name of a public boolean field of the same class; toByteArray skips the field while that
         * flag is false, and read sets it true. Empty means no flag, so the field is written
         * whenever its value is non-null, which for primitives is always.
         */
        String has() default "";
    }

    /** Writes and reads the tagged fields of its subclasses. */
    public abstract static class Message
    {
        /**
         * Shared by all instances and threads; computeIfAbsent builds each class's array at most
         * once.
         */
        private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

        /**
         * getFields returns public fields in no fixed order, including inherited ones, so only
         * annotated ones are kept and they are sorted by number; the output bytes therefore follow
         * field-number order, e.g. Chat writes msgId, from, every to entry, then message.
         */
        private Field[] fields()
        {
            return FIELDS.computeIfAbsent(getClass(), c -> {
                List<Field> tagged = new ArrayList<>();
                for(Field f : c.getFields())
                {
                    if(f.isAnnotationPresent(Tag.class))
                    {
                        tagged.add(f);
                    }
                }
                tagged.sort(Comparator.comparingInt(f -> f.getAnnotation(Tag.class).value()));
                return tagged.toArray(new Field[0]);
            });
        }

        /**
         * Resolved by name on each call; a flag name with no matching public field throws
         * NoSuchFieldException, which toByteArray and read turn into IllegalStateException.
         */
        private Field hasFlag(Field f) throws NoSuchFieldException
        {
            String has = f.getAnnotation(Tag.class).has();
            return has.isEmpty() ? null : getClass().getField(has);
        }

        /**
         * Walks the cached fields in number order. Boxed primitives from Field.get are never null,
         * so an unflagged int, long, bool or double is written even when zero, while null strings
         * and messages are skipped. Example: an Envelope built with only setVersion(1) still
         * writes timestamp 0 as bytes 0x40 0x00, then version as 0x48 0x01.
         */
        public final byte[] toByteArray()
        {
            try
            {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                for(Field f : fields())
                {
                    Field has = hasFlag(f);
                    if(has != null && !has.getBoolean(this))
                    {
                        continue;
                    }
                    int number = f.getAnnotation(Tag.class).value();
                    Object value = f.get(this);
                    // A List field becomes one tagged entry per element in list order, not packed;
                    // an empty list writes nothing, and elements must be non-null.
                    if(value instanceof List)
                    {
                        for(Object element : (List<?>) value)
                        {
                            write(out, number, element);
                        }
                    }
                    else if(value != null)
                    {
                        write(out, number, value);
                    }
                }
                // CodedOutputStream buffers internally; without this flush the
                // ByteArrayOutputStream could be empty or cut short.
                out.flush();
                return bytes.toByteArray();
            }
            catch(IOException | ReflectiveOperationException e)
            {
                // Reflection failures, such as a missing flag field, surface here as an unchecked
                // exception.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Chooses the wire encoding from the value's runtime class: ints and longs as varints, so
         * a negative int32 takes ten bytes; booleans as one-byte varints; doubles as fixed 64-bit;
         * strings as UTF-8 length-delimited. Any other value is cast to Message and written
         * length-delimited as its own toByteArray output, which is how nesting recurses.
         */
        private static void write(CodedOutputStream out, int number, Object value) throws IOException
        {
            if(value instanceof Integer) out.writeInt32(number, (Integer) value);
            else if(value instanceof Long) out.writeInt64(number, (Long) value);
            else if(value instanceof Boolean) out.writeBool(number, (Boolean) value);
            else if(value instanceof Double) out.writeDouble(number, (Double) value);
            else if(value instanceof String) out.writeString(number, (String) value);
            else out.writeByteArray(number, ((Message) value).toByteArray());
        }

        /**
         * Consumes tags until readTag returns 0, which happens at end of input or at a limit
         * pushed for a nested message. Each tag is matched to a field by number through a linear
         * scan over the cached fields, and numbers this class lacks are skipped over.
         */
        final void read(CodedInputStream in) throws IOException
        {
            try
            {
                for(int tag = in.readTag(); tag != 0; tag = in.readTag())
                {
                    Field f = null;
                    for(Field candidate : fields())
                    {
                        if(candidate.getAnnotation(Tag.class).value() == WireFormat.getTagFieldNumber(tag))
                        {
                            f = candidate;
                        }
                    }
                    // Example: an Envelope carrying field 10, which no Envelope field has, is
                    // skipped according to its wire type and reading goes on.
                    if(f == null)
                    {
                        in.skipField(tag);
                        continue;
                    }
                    // Only a field declared exactly as List counts as repeated; its element class
                    // comes from the generic argument, e.g. List<PhoneNumber> gives PhoneNumber.
                    boolean repeated = f.getType() == List.class;
                    Class<?> type = repeated
                            ? (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]
                            : f.getType();
                    Object value = read(in, type, WireFormat.getTagWireType(tag));
                    // Repeated fields append to the list the instance already holds, so those
                    // lists must start non-null, and entries read into a reused message add to the
                    // old ones. A singular field that appears twice keeps only the last value;
                    // nested messages are replaced, not merged.
                    if(repeated)
                    {
                        @SuppressWarnings("unchecked")
                        List<Object> list = (List<Object>) f.get(this);
                        list.add(value);
                    }
                    else
                    {
                        f.set(this, value);
                    }
                    // The flag is set whenever the field was on the wire, even with a zero or
                    // empty value, so a decoded message re-encodes the same present fields.
                    Field has = hasFlag(f);
                    if(has != null)
                    {
                        has.setBoolean(this, true);
                    }
                }
            }
            catch(ReflectiveOperationException e)
            {
                // Only reflection failures are wrapped; IOException from the stream passes up to
                // parse.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Checks that the wire type fits the Java type before reading: double expects fixed64 (1),
         * other primitives varint (0), and String or Message length-delimited (2). A mismatch,
         * such as a varint arriving for a String field, throws.
         */
        private static Object read(CodedInputStream in, Class<?> type, int wireType)
                throws IOException, ReflectiveOperationException
        {
            int expected = type == double.class ? WireFormat.WIRETYPE_FIXED64
                    : type.isPrimitive() ? WireFormat.WIRETYPE_VARINT : WireFormat.WIRETYPE_LENGTH_DELIMITED;
            if(wireType != expected)
            {
                throw new InvalidProtocolBufferException("Wrong wire type " + wireType + " for " + type.getSimpleName());
            }
            if(type == int.class) return in.readInt32();
            if(type == long.class) return in.readInt64();
            if(type == boolean.class) return in.readBool();
            if(type == double.class) return in.readDouble();
            if(type == String.class) return in.readString();
            // Nested messages are created through their no-argument constructor, which every
            // message class here has implicitly.
            Message message = (Message) type.getDeclaredConstructor().newInstance();
            // The length prefix becomes a limit, so the recursive read sees end of input at the
            // nested message's last byte; popLimit then restores the outer limit so the enclosing
            // loop carries on after it. Example: an 18-byte Location inside Chat is read with a
            // limit 18 bytes ahead.
            int limit = in.pushLimit(in.readRawVarint32());
            message.read(in);
            // Confirms the nested read ended on a zero tag, the state readTag leaves at the limit.
            in.checkLastTagWas(0);
            in.popLimit(limit);
            return message;
        }

        /** Fills message from the bytes of one encoded message. */
        public static <M extends Message> M parse(M message, byte[] data) throws InvalidProtocolBufferException
        {
            // Fills and returns the given instance rather than a copy; fields it already had stay
            // unless the data overwrites them.
            try
            {
                message.read(CodedInputStream.newInstance(data));
                return message;
            }
            catch(InvalidProtocolBufferException e)
            {
                // InvalidProtocolBufferException is itself an IOException, so it is caught first
                // and rethrown unchanged; other stream errors are wrapped into one.
                // IllegalStateException from reflection is not caught.
                throw e;
            }
            catch(IOException e)
            {
                throw new InvalidProtocolBufferException(e);
            }
        }
    }

    /** Common part of the builders: build() hands out the message that was filled. */
    abstract static class Builder<M extends Message>
    {
        /**
         * The one instance each builder fills; build returns it rather than a copy, so setters
         * called after build still change the built message.
         */
        protected final M m;

        Builder(M message)
        {
            m = message;
        }

        public final M build()
        {
            return m;
        }
    }

    /** A number: country code and phone number. */
    public static final class PhoneNumber extends Message
    {
        /**
         * Neither field has a flag, so each is written only when non-null; a PhoneNumber with both
         * set is written as tags 1 and 2.
         */
        @Tag(1) public String countryCode;
        @Tag(2) public String phoneNumber;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        /**
         * Extends the outer builder by its qualified name, since the simple name Builder here
         * means this nested class itself.
         */
        public static final class Builder extends Descriptors.Builder<PhoneNumber>
        {
            /**
             * Package-private, so code outside app.messages reaches it only through newBuilder.
             */
            Builder() { super(new PhoneNumber()); }
            public Builder setCountryCode(String v) { m.countryCode = v; return this; }
            public Builder setPhoneNumber(String v) { m.phoneNumber = v; return this; }
        }
    }

    /** One control message; exactly one of the parts is set. */
    public static final class Envelope extends Message
    {
        /**
         * Each part carries a has-flag, so toByteArray writes a part only after its setter or read
         * marks it; assigning the field directly without the flag leaves it out of the bytes.
         */
        @Tag(value = 1, has = "hasChat") public Chat chat;
        @Tag(value = 2, has = "hasChatAck") public ChatAck chatAck;
        @Tag(value = 3, has = "hasUploadRequest") public UploadRequest uploadRequest;
        @Tag(value = 4, has = "hasUploadSlots") public UploadSlots uploadSlots;
        @Tag(value = 5, has = "hasChatServerAck") public ChatServerAck chatServerAck;
        @Tag(value = 6, has = "hasGroup") public Group group;
        /**
         * deviceType, timestamp and version have no flags: deviceType is written when non-null,
         * while timestamp and version are always written, even when zero.
         */
        @Tag(7) public String deviceType;
        @Tag(8) public long timestamp;
        @Tag(9) public int version;
        @Tag(value = 15, has = "hasPeerPair") public PeerPair peerPair;
        /**
         * Field numbers from 16 up need two-byte keys: flaggedPeerPair at 16 with length-delimited
         * type has key 16*8+2 = 130, written as 0x82 0x01, while peerPair at 15 still fits in one
         * byte, 122.
         */
        @Tag(value = 16, has = "hasFlaggedPeerPair") public FlaggedPeerPair flaggedPeerPair;
        @Tag(value = 17, has = "hasEvent") public Event event;
        @Tag(value = 18, has = "hasRegistration") public Registration registration;
        @Tag(value = 19, has = "hasRegistrationAnswer") public RegistrationAnswer registrationAnswer;
        @Tag(value = 20, has = "hasSessionRequest") public SessionRequest sessionRequest;
        @Tag(value = 21, has = "hasSessionAnswer") public SessionAnswer sessionAnswer;
        @Tag(value = 22, has = "hasKeepAlive") public KeepAlive keepAlive;
        @Tag(value = 23, has = "hasKeepAliveAnswer") public KeepAliveAnswer keepAliveAnswer;
        @Tag(value = 24, has = "hasInvite") public Invite invite;
        @Tag(value = 25, has = "hasSessionEnd") public SessionEnd sessionEnd;
        @Tag(value = 26, has = "hasJoinAck") public JoinAck joinAck;
        /**
         * Read by toByteArray and set by the builder setters and by read; any number of them may
         * be true, and every marked part is written.
         */
        public boolean hasChat, hasChatAck, hasUploadRequest, hasUploadSlots, hasChatServerAck, hasGroup, hasPeerPair,
                hasFlaggedPeerPair, hasEvent, hasRegistration, hasRegistrationAnswer, hasSessionRequest, hasSessionAnswer,
                hasKeepAlive, hasKeepAliveAnswer, hasInvite, hasSessionEnd, hasJoinAck;

        /** Reads one length-prefixed message; null when the stream ends before it. */
        public static Envelope parseFrom(InputStream input) throws IOException
        {
            // Reading the first length byte alone tells a clean end of stream, returned as null,
            // apart from a truncated message.
            int first = input.read();
            if(first == -1)
            {
                return null;
            }
            // The first byte is handed back to readRawVarint32, which reads any further length
            // bytes; e.g. a 300-byte message has prefix 0xAC 0x02, where 0xAC carries the low
            // seven bits 0x2C plus the continuation bit.
            byte[] data = new byte[CodedInputStream.readRawVarint32(first, input)];
            // readFully blocks until all bytes arrive and throws EOFException if the stream ends
            // first; the DataInputStream adds no buffer, so no bytes of the next message are
            // consumed.
            new DataInputStream(input).readFully(data);
            return parse(new Envelope(), data);
        }

        /** Writes this message with its length in front; the stream stays open. */
        public void writeTo(OutputStream output) throws IOException
        {
            CodedOutputStream out = CodedOutputStream.newInstance(output);
            // writeByteArrayNoTag emits the varint length and then the bytes, the framing
            // parseFrom expects; flush pushes the buffered output through without closing the
            // stream.
            out.writeByteArrayNoTag(toByteArray());
            out.flush();
        }

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Envelope>
        {
            Builder() { super(new Envelope()); }
            public Builder setDeviceType(String v) { m.deviceType = v; return this; }
            public Builder setTimestamp(long v) { m.timestamp = v; return this; }
            public Builder setVersion(int v) { m.version = v; return this; }
            /**
             * Each part setter also raises the part's flag, even for a null value; toByteArray
             * then finds the flag set but skips the null field.
             */
            public Builder setChat(Chat v) { m.chat = v; m.hasChat = true; return this; }
            public Builder setChatAck(ChatAck v) { m.chatAck = v; m.hasChatAck = true; return this; }
            public Builder setUploadRequest(UploadRequest v) { m.uploadRequest = v; m.hasUploadRequest = true; return this; }
            public Builder setUploadSlots(UploadSlots v) { m.uploadSlots = v; m.hasUploadSlots = true; return this; }
            public Builder setChatServerAck(ChatServerAck v) { m.chatServerAck = v; m.hasChatServerAck = true; return this; }
            public Builder setGroup(Group v) { m.group = v; m.hasGroup = true; return this; }
            public Builder setPeerPair(PeerPair v) { m.peerPair = v; m.hasPeerPair = true; return this; }
            public Builder setFlaggedPeerPair(FlaggedPeerPair v) { m.flaggedPeerPair = v; m.hasFlaggedPeerPair = true; return this; }
            public Builder setEvent(Event v) { m.event = v; m.hasEvent = true; return this; }
            public Builder setRegistration(Registration v) { m.registration = v; m.hasRegistration = true; return this; }
            public Builder setRegistrationAnswer(RegistrationAnswer v) { m.registrationAnswer = v; m.hasRegistrationAnswer = true; return this; }
            public Builder setSessionRequest(SessionRequest v) { m.sessionRequest = v; m.hasSessionRequest = true; return this; }
            public Builder setSessionAnswer(SessionAnswer v) { m.sessionAnswer = v; m.hasSessionAnswer = true; return this; }
            public Builder setKeepAlive(KeepAlive v) { m.keepAlive = v; m.hasKeepAlive = true; return this; }
            public Builder setKeepAliveAnswer(KeepAliveAnswer v) { m.keepAliveAnswer = v; m.hasKeepAliveAnswer = true; return this; }
            public Builder setInvite(Invite v) { m.invite = v; m.hasInvite = true; return this; }
            public Builder setSessionEnd(SessionEnd v) { m.sessionEnd = v; m.hasSessionEnd = true; return this; }
            public Builder setJoinAck(JoinAck v) { m.joinAck = v; m.hasJoinAck = true; return this; }
        }
    }

    /** Chat message. */
    public static final class Chat extends Message
    {
        /**
         * msgId, from, to and message have no flags: msgId is always written, and to goes out as
         * one tag-3 entry per recipient.
         */
        @Tag(1) public int msgId;
        @Tag(2) public PhoneNumber from;
        @Tag(3) public List<PhoneNumber> to = new ArrayList<>();
        @Tag(4) public String message;
        /**
         * From here each field is optional: it is written only once its setter has run or read has
         * seen it, so setMediaType(0) is still sent while an untouched mediaType is not.
         */
        @Tag(value = 5, has = "hasMediaType") public int mediaType;
        @Tag(value = 6, has = "hasUrl") public String url;
        @Tag(value = 7, has = "hasPreviewUrl") public String previewUrl;
        @Tag(value = 8, has = "hasBrowserUrl") public String browserUrl;
        @Tag(value = 9, has = "hasBrowserPreviewUrl") public String browserPreviewUrl;
        @Tag(value = 10, has = "hasLength") public int length;
        @Tag(value = 11, has = "hasPreviewSize") public int previewSize;
        @Tag(value = 12, has = "hasAttachmentSize") public int attachmentSize;
        @Tag(value = 13, has = "hasPreviewExt") public String previewExt;
        @Tag(value = 14, has = "hasAttachmentExt") public String attachmentExt;
        /**
         * A Location is encoded as two fixed64 entries, 18 bytes, so inside Chat it costs 20 bytes
         * with its one-byte key and one-byte length.
         */
        @Tag(value = 15, has = "hasLocation") public Location location;
        @Tag(value = 16, has = "hasLiveAvatarUrl") public String liveAvatarUrl;
        @Tag(value = 17, has = "hasSpecialFlag") public int specialFlag;
        @Tag(value = 18, has = "hasIgnoringUnknownMediaType") public boolean ignoringUnknownMediaType;
        @Tag(value = 19, has = "hasIsWallPost") public boolean isWallPost;
        @Tag(value = 20, has = "hasSenderDisplayName") public String senderDisplayName;
        @Tag(value = 21, has = "hasAttachedMsgId") public int attachedMsgId;
        @Tag(value = 22, has = "hasResend") public boolean resend;
        public boolean hasMediaType, hasUrl, hasPreviewUrl, hasBrowserUrl, hasBrowserPreviewUrl, hasLength, hasPreviewSize,
                hasAttachmentSize, hasPreviewExt, hasAttachmentExt, hasLocation, hasLiveAvatarUrl, hasSpecialFlag,
                hasIgnoringUnknownMediaType, hasIsWallPost, hasSenderDisplayName, hasAttachedMsgId, hasResend;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Chat>
        {
            Builder() { super(new Chat()); }
            public Builder setMsgId(int v) { m.msgId = v; return this; }
            public Builder setFrom(PhoneNumber v) { m.from = v; return this; }
            /**
             * addTo appends, keeping call order, which is also the order of the tag-3 entries on
             * the wire.
             */
            public Builder addTo(PhoneNumber v) { m.to.add(v); return this; }
            public Builder setMessage(String v) { m.message = v; return this; }
            public Builder setMediaType(int v) { m.mediaType = v; m.hasMediaType = true; return this; }
            public Builder setUrl(String v) { m.url = v; m.hasUrl = true; return this; }
            public Builder setPreviewUrl(String v) { m.previewUrl = v; m.hasPreviewUrl = true; return this; }
            public Builder setBrowserUrl(String v) { m.browserUrl = v; m.hasBrowserUrl = true; return this; }
            public Builder setBrowserPreviewUrl(String v) { m.browserPreviewUrl = v; m.hasBrowserPreviewUrl = true; return this; }
            public Builder setLength(int v) { m.length = v; m.hasLength = true; return this; }
            public Builder setPreviewSize(int v) { m.previewSize = v; m.hasPreviewSize = true; return this; }
            public Builder setAttachmentSize(int v) { m.attachmentSize = v; m.hasAttachmentSize = true; return this; }
            public Builder setPreviewExt(String v) { m.previewExt = v; m.hasPreviewExt = true; return this; }
            public Builder setAttachmentExt(String v) { m.attachmentExt = v; m.hasAttachmentExt = true; return this; }
            public Builder setLocation(Location v) { m.location = v; m.hasLocation = true; return this; }
            public Builder setLiveAvatarUrl(String v) { m.liveAvatarUrl = v; m.hasLiveAvatarUrl = true; return this; }
            public Builder setSpecialFlag(int v) { m.specialFlag = v; m.hasSpecialFlag = true; return this; }
            public Builder setIgnoringUnknownMediaType(boolean v) { m.ignoringUnknownMediaType = v; m.hasIgnoringUnknownMediaType = true; return this; }
            public Builder setIsWallPost(boolean v) { m.isWallPost = v; m.hasIsWallPost = true; return this; }
            public Builder setSenderDisplayName(String v) { m.senderDisplayName = v; m.hasSenderDisplayName = true; return this; }
            public Builder setAttachedMsgId(int v) { m.attachedMsgId = v; m.hasAttachedMsgId = true; return this; }
            public Builder setResend(boolean v) { m.resend = v; m.hasResend = true; return this; }
        }
    }

    /** Location of a chat message. */
    public static final class Location extends Message
    {
        /**
         * Both coordinates are doubles, read and written as fixed64, and always sent, so a point
         * at 0, 0 still takes 18 bytes.
         */
        @Tag(1) public double latitude;
        @Tag(2) public double longitude;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Location>
        {
            Builder() { super(new Location()); }
            public Builder setLatitude(double v) { m.latitude = v; return this; }
            public Builder setLongitude(double v) { m.longitude = v; return this; }
        }
    }

    /** Delivery ack of a chat message. */
    public static final class ChatAck extends Message
    {
        /**
         * Three unflagged fields: msgId is always written, from and to only when non-null.
         */
        @Tag(1) public int msgId;
        @Tag(2) public PhoneNumber from;
        @Tag(3) public PhoneNumber to;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<ChatAck>
        {
            Builder() { super(new ChatAck()); }
            public Builder setMsgId(int v) { m.msgId = v; return this; }
            public Builder setFrom(PhoneNumber v) { m.from = v; return this; }
            public Builder setTo(PhoneNumber v) { m.to = v; return this; }
        }
    }

    /** Upload slot request. */
    public static final class UploadRequest extends Message
    {
        /**
         * id is sent only when non-null, count always, even at zero.
         */
        @Tag(1) public String id;
        @Tag(2) public int count;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<UploadRequest>
        {
            Builder() { super(new UploadRequest()); }
            public Builder setId(String v) { m.id = v; return this; }
            public Builder setCount(int v) { m.count = v; return this; }
        }
    }

    /** Upload slots. */
    public static final class UploadSlots extends Message
    {
        /**
         * slots is repeated: one tag-1 entry per slot, and on read each entry is appended to this
         * list; secure is always written.
         */
        @Tag(1) public List<UploadSlot> slots = new ArrayList<>();
        @Tag(2) public boolean secure;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<UploadSlots>
        {
            Builder() { super(new UploadSlots()); }
            public Builder addSlot(UploadSlot v) { m.slots.add(v); return this; }
            public Builder setSecure(boolean v) { m.secure = v; return this; }
        }
    }

    /** One upload slot. */
    public static final class UploadSlot extends Message
    {
        /**
         * All three strings are left out when null, and read leaves absent ones null.
         */
        @Tag(1) public String name;
        @Tag(2) public String address;
        @Tag(3) public String path;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<UploadSlot>
        {
            Builder() { super(new UploadSlot()); }
            public Builder setName(String v) { m.name = v; return this; }
            public Builder setAddress(String v) { m.address = v; return this; }
            public Builder setPath(String v) { m.path = v; return this; }
        }
    }

    /** Server ack of a chat message. */
    public static final class ChatServerAck extends Message
    {
        /**
         * The only field, so an encoded ChatServerAck is always its tag byte plus the varint
         * msgId, e.g. 0x08 0x05 for msgId 5.
         */
        @Tag(1) public int msgId;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<ChatServerAck>
        {
            Builder() { super(new ChatServerAck()); }
            public Builder setMsgId(int v) { m.msgId = v; return this; }
        }
    }

    /** Owner and members of a group. */
    public static final class Group extends Message
    {
        /**
         * owner is written only when non-null; members repeat under tag 2 in addMember order.
         */
        @Tag(1) public PhoneNumber owner;
        @Tag(2) public List<PhoneNumber> members = new ArrayList<>();

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Group>
        {
            Builder() { super(new Group()); }
            public Builder setOwner(PhoneNumber v) { m.owner = v; return this; }
            public Builder addMember(PhoneNumber v) { m.members.add(v); return this; }
        }
    }

    /** Keep-alive with counters. */
    public static final class KeepAlive extends Message
    {
        /**
         * None of the ten fields has a flag, so all are always written; with every value zero or
         * false an encoded KeepAlive is ten two-byte entries, 20 bytes.
         */
        @Tag(1) public boolean visible;
        @Tag(2) public int count;
        @Tag(3) public int limit;
        @Tag(4) public int offset;
        @Tag(5) public int width;
        @Tag(6) public int height;
        @Tag(7) public int depth;
        @Tag(8) public int scale;
        @Tag(9) public int retries;
        @Tag(10) public int timeout;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<KeepAlive>
        {
            Builder() { super(new KeepAlive()); }
            public Builder setVisible(boolean v) { m.visible = v; return this; }
            public Builder setCount(int v) { m.count = v; return this; }
            public Builder setLimit(int v) { m.limit = v; return this; }
            public Builder setOffset(int v) { m.offset = v; return this; }
            public Builder setWidth(int v) { m.width = v; return this; }
            public Builder setHeight(int v) { m.height = v; return this; }
            public Builder setDepth(int v) { m.depth = v; return this; }
            public Builder setScale(int v) { m.scale = v; return this; }
            public Builder setRetries(int v) { m.retries = v; return this; }
            public Builder setTimeout(int v) { m.timeout = v; return this; }
        }
    }

    /** Keep-alive answer. */
    public static final class KeepAliveAnswer extends Message
    {
        /**
         * All four fields are always written, so an encoded answer never omits online, state,
         * muted or listening; decoding bytes without them leaves Java defaults.
         */
        @Tag(1) public boolean online;
        @Tag(2) public int state;
        @Tag(3) public boolean muted;
        @Tag(4) public boolean listening;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<KeepAliveAnswer>
        {
            Builder() { super(new KeepAliveAnswer()); }
            public Builder setOnline(boolean v) { m.online = v; return this; }
            public Builder setState(int v) { m.state = v; return this; }
            public Builder setMuted(boolean v) { m.muted = v; return this; }
            public Builder setListening(boolean v) { m.listening = v; return this; }
        }
    }

    /** Session request: the source and its destinations as numbers or as names. */
    public static final class SessionRequest extends Message
    {
        /**
         * Output order follows field numbers, not builder calls: source, then all names, then all
         * destinations, however addName and addDestination were interleaved.
         */
        @Tag(1) public PhoneNumber source;
        @Tag(2) public List<String> names = new ArrayList<>();
        @Tag(3) public List<PhoneNumber> destinations = new ArrayList<>();

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<SessionRequest>
        {
            Builder() { super(new SessionRequest()); }
            public Builder setSource(PhoneNumber v) { m.source = v; return this; }
            public Builder addDestination(PhoneNumber v) { m.destinations.add(v); return this; }
            public Builder addName(String v) { m.names.add(v); return this; }
        }
    }

    /** Session answer. */
    public static final class SessionAnswer extends Message
    {
        /**
         * enabled, sessionId and port are always written; host only when non-null; unknownPeers
         * repeats as tag-5 strings.
         */
        @Tag(1) public boolean enabled;
        @Tag(2) public int sessionId;
        @Tag(3) public String host;
        @Tag(4) public int port;
        @Tag(5) public List<String> unknownPeers = new ArrayList<>();

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<SessionAnswer>
        {
            Builder() { super(new SessionAnswer()); }
            public Builder setEnabled(boolean v) { m.enabled = v; return this; }
            public Builder setSessionId(int v) { m.sessionId = v; return this; }
            public Builder setHost(String v) { m.host = v; return this; }
            public Builder setPort(int v) { m.port = v; return this; }
            public Builder addUnknownPeer(String v) { m.unknownPeers.add(v); return this; }
        }
    }

    /** Invitation to join a session. */
    public static final class Invite extends Message
    {
        /**
         * Same layout rules as SessionRequest: unflagged scalars always written, strings and
         * source only when non-null, destinations repeated under tag 3.
         */
        @Tag(1) public int sessionId;
        @Tag(2) public PhoneNumber source;
        @Tag(3) public List<PhoneNumber> destinations = new ArrayList<>();
        @Tag(4) public String transport;
        @Tag(5) public String host;
        @Tag(6) public int port;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Invite>
        {
            Builder() { super(new Invite()); }
            public Builder setSessionId(int v) { m.sessionId = v; return this; }
            public Builder setSource(PhoneNumber v) { m.source = v; return this; }
            public Builder addDestination(PhoneNumber v) { m.destinations.add(v); return this; }
            public Builder setTransport(String v) { m.transport = v; return this; }
            public Builder setHost(String v) { m.host = v; return this; }
            public Builder setPort(int v) { m.port = v; return this; }
        }
    }

    /** End of a session. */
    public static final class SessionEnd extends Message
    {
        /**
         * sessionId is always written, so an encoded SessionEnd is never empty.
         */
        @Tag(1) public int sessionId;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<SessionEnd>
        {
            Builder() { super(new SessionEnd()); }
            public Builder setSessionId(int v) { m.sessionId = v; return this; }
        }
    }

    /** Join ack: session, caller and callee. */
    public static final class JoinAck extends Message
    {
        /**
         * sessionId is always written; caller and callee only when set.
         */
        @Tag(1) public int sessionId;
        @Tag(2) public PhoneNumber caller;
        @Tag(3) public PhoneNumber callee;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<JoinAck>
        {
            Builder() { super(new JoinAck()); }
            public Builder setSessionId(int v) { m.sessionId = v; return this; }
            public Builder setCaller(PhoneNumber v) { m.caller = v; return this; }
            public Builder setCallee(PhoneNumber v) { m.callee = v; return this; }
        }
    }

    /** Registration of a number with the device's details. */
    public static final class Registration extends Message
    {
        /**
         * magicNumber is an unflagged int, so it is always written, as varint tag 1 ahead of the
         * number and the device strings.
         */
        @Tag(1) public int magicNumber;
        @Tag(2) public PhoneNumber number;
        @Tag(3) public String clientId;
        @Tag(4) public String description;
        @Tag(5) public String model;
        @Tag(6) public String product;
        @Tag(7) public String display;
        @Tag(8) public String brand;
        @Tag(9) public String clientVersion;
        /**
         * Each string field is left out when null, so a decoded Registration has null for any
         * detail the sender omitted.
         */
        @Tag(10) public String pushToken;
        @Tag(11) public String registrationId;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Registration>
        {
            Builder() { super(new Registration()); }
            public Builder setMagicNumber(int v) { m.magicNumber = v; return this; }
            public Builder setNumber(PhoneNumber v) { m.number = v; return this; }
            public Builder setClientId(String v) { m.clientId = v; return this; }
            public Builder setDescription(String v) { m.description = v; return this; }
            public Builder setModel(String v) { m.model = v; return this; }
            public Builder setProduct(String v) { m.product = v; return this; }
            public Builder setDisplay(String v) { m.display = v; return this; }
            public Builder setBrand(String v) { m.brand = v; return this; }
            public Builder setClientVersion(String v) { m.clientVersion = v; return this; }
            public Builder setPushToken(String v) { m.pushToken = v; return this; }
            public Builder setRegistrationId(String v) { m.registrationId = v; return this; }
        }
    }

    /** Registration answer. */
    public static final class RegistrationAnswer extends Message
    {
        /**
         * An encoded answer always holds enabled, even when false, and holds text only when
         * non-null.
         */
        @Tag(1) public boolean enabled;
        @Tag(2) public String text;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<RegistrationAnswer>
        {
            Builder() { super(new RegistrationAnswer()); }
            public Builder setEnabled(boolean v) { m.enabled = v; return this; }
            public Builder setText(String v) { m.text = v; return this; }
        }
    }

    /** Event report: code, level and text. */
    public static final class Event extends Message
    {
        /**
         * code and level are always written as varints; text only when non-null.
         */
        @Tag(1) public int code;
        @Tag(2) public int level;
        @Tag(3) public String text;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Event>
        {
            Builder() { super(new Event()); }
            public Builder setCode(int v) { m.code = v; return this; }
            public Builder setLevel(int v) { m.level = v; return this; }
            public Builder setText(String v) { m.text = v; return this; }
        }
    }

    /** Pair of numbers. */
    public static final class PeerPair extends Message
    {
        /**
         * Both numbers are left out when null; read leaves a missing one null.
         */
        @Tag(1) public PhoneNumber first;
        @Tag(2) public PhoneNumber second;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<PeerPair>
        {
            Builder() { super(new PeerPair()); }
            public Builder setFirst(PhoneNumber v) { m.first = v; return this; }
            public Builder setSecond(PhoneNumber v) { m.second = v; return this; }
        }
    }

    /** Pair of numbers with a flag. */
    public static final class FlaggedPeerPair extends Message
    {
        /**
         * Like PeerPair, plus enabled, which has no flag and so is always written, even as false.
         */
        @Tag(1) public PhoneNumber first;
        @Tag(2) public PhoneNumber second;
        @Tag(3) public boolean enabled;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<FlaggedPeerPair>
        {
            Builder() { super(new FlaggedPeerPair()); }
            public Builder setFirst(PhoneNumber v) { m.first = v; return this; }
            public Builder setSecond(PhoneNumber v) { m.second = v; return this; }
            public Builder setEnabled(boolean v) { m.enabled = v; return this; }
        }
    }
}
