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
    private Descriptors()
    {
    }

    /** Field number of a message field, and the name of its has-flag if it has one. */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    public @interface Tag
    {
        int value();

        String has() default "";
    }

    /** Writes and reads the tagged fields of its subclasses. */
    public abstract static class Message
    {
        private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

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

        private Field hasFlag(Field f) throws NoSuchFieldException
        {
            String has = f.getAnnotation(Tag.class).has();
            return has.isEmpty() ? null : getClass().getField(has);
        }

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
                out.flush();
                return bytes.toByteArray();
            }
            catch(IOException | ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }

        private static void write(CodedOutputStream out, int number, Object value) throws IOException
        {
            if(value instanceof Integer) out.writeInt32(number, (Integer) value);
            else if(value instanceof Long) out.writeInt64(number, (Long) value);
            else if(value instanceof Boolean) out.writeBool(number, (Boolean) value);
            else if(value instanceof Double) out.writeDouble(number, (Double) value);
            else if(value instanceof String) out.writeString(number, (String) value);
            else out.writeByteArray(number, ((Message) value).toByteArray());
        }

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
                    if(f == null)
                    {
                        in.skipField(tag);
                        continue;
                    }
                    boolean repeated = f.getType() == List.class;
                    Class<?> type = repeated
                            ? (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]
                            : f.getType();
                    Object value = read(in, type, WireFormat.getTagWireType(tag));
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
                    Field has = hasFlag(f);
                    if(has != null)
                    {
                        has.setBoolean(this, true);
                    }
                }
            }
            catch(ReflectiveOperationException e)
            {
                throw new IllegalStateException(e);
            }
        }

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
            Message message = (Message) type.getDeclaredConstructor().newInstance();
            int limit = in.pushLimit(in.readRawVarint32());
            message.read(in);
            in.checkLastTagWas(0);
            in.popLimit(limit);
            return message;
        }

        /** Fills message from the bytes of one encoded message. */
        public static <M extends Message> M parse(M message, byte[] data) throws InvalidProtocolBufferException
        {
            try
            {
                message.read(CodedInputStream.newInstance(data));
                return message;
            }
            catch(InvalidProtocolBufferException e)
            {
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
        @Tag(1) public String key;
        @Tag(2) public String value;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<PhoneNumber>
        {
            Builder() { super(new PhoneNumber()); }
            public Builder setKey(String v) { m.key = v; return this; }
            public Builder setValue(String v) { m.value = v; return this; }
        }
    }

    /** One control message; exactly one of the parts is set. */
    public static final class Envelope extends Message
    {
        @Tag(value = 1, has = "hasChat") public Chat chat;
        @Tag(value = 2, has = "hasChatAck") public ChatAck chatAck;
        @Tag(value = 3, has = "hasUploadRequest") public UploadRequest uploadRequest;
        @Tag(value = 4, has = "hasUploadSlots") public UploadSlots uploadSlots;
        @Tag(value = 5, has = "hasChatServerAck") public ChatServerAck chatServerAck;
        @Tag(value = 6, has = "hasGroup") public Group group;
        @Tag(7) public String deviceType;
        @Tag(8) public long timestamp;
        @Tag(9) public int version;
        @Tag(value = 15, has = "hasPeerPair") public PeerPair peerPair;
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
        public boolean hasChat, hasChatAck, hasUploadRequest, hasUploadSlots, hasChatServerAck, hasGroup, hasPeerPair,
                hasFlaggedPeerPair, hasEvent, hasRegistration, hasRegistrationAnswer, hasSessionRequest, hasSessionAnswer,
                hasKeepAlive, hasKeepAliveAnswer, hasInvite, hasSessionEnd, hasJoinAck;

        /** Reads one length-prefixed message; null when the stream ends before it. */
        public static Envelope parseFrom(InputStream input) throws IOException
        {
            int first = input.read();
            if(first == -1)
            {
                return null;
            }
            byte[] data = new byte[CodedInputStream.readRawVarint32(first, input)];
            new DataInputStream(input).readFully(data);
            return parse(new Envelope(), data);
        }

        /** Writes this message with its length in front; the stream stays open. */
        public void writeTo(OutputStream output) throws IOException
        {
            CodedOutputStream out = CodedOutputStream.newInstance(output);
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
        @Tag(1) public int version;
        @Tag(2) public PhoneNumber header;
        @Tag(3) public List<PhoneNumber> items = new ArrayList<>();
        @Tag(4) public String title;
        @Tag(value = 5, has = "hasCount") public int count;
        @Tag(value = 6, has = "hasSubject") public String subject;
        @Tag(value = 7, has = "hasNote") public String note;
        @Tag(value = 8, has = "hasAlias") public String alias;
        @Tag(value = 9, has = "hasOwner") public String owner;
        @Tag(value = 10, has = "hasLevel") public int level;
        @Tag(value = 11, has = "hasPriority") public int priority;
        @Tag(value = 12, has = "hasWeight") public int weight;
        @Tag(value = 13, has = "hasLabel") public String label;
        @Tag(value = 14, has = "hasSource") public String source;
        @Tag(value = 15, has = "hasMeta") public Location meta;
        @Tag(value = 16, has = "hasReference") public String reference;
        @Tag(value = 17, has = "hasCode") public int code;
        @Tag(value = 18, has = "hasEnabled") public boolean enabled;
        @Tag(value = 19, has = "hasVisible") public boolean visible;
        @Tag(value = 20, has = "hasUrl") public String url;
        @Tag(value = 21, has = "hasIndex") public int index;
        @Tag(value = 22, has = "hasFlag") public boolean resend;
        public boolean hasCount, hasSubject, hasNote, hasAlias, hasOwner, hasLevel, hasPriority, hasWeight, hasLabel,
                hasSource, hasMeta, hasReference, hasCode, hasEnabled, hasVisible, hasUrl, hasIndex, hasFlag;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Chat>
        {
            Builder() { super(new Chat()); }
            public Builder setVersion(int v) { m.version = v; return this; }
            public Builder setHeader(PhoneNumber v) { m.header = v; return this; }
            public Builder addItem(PhoneNumber v) { m.items.add(v); return this; }
            public Builder setTitle(String v) { m.title = v; return this; }
            public Builder setCount(int v) { m.count = v; m.hasCount = true; return this; }
            public Builder setSubject(String v) { m.subject = v; m.hasSubject = true; return this; }
            public Builder setNote(String v) { m.note = v; m.hasNote = true; return this; }
            public Builder setAlias(String v) { m.alias = v; m.hasAlias = true; return this; }
            public Builder setOwner(String v) { m.owner = v; m.hasOwner = true; return this; }
            public Builder setLevel(int v) { m.level = v; m.hasLevel = true; return this; }
            public Builder setPriority(int v) { m.priority = v; m.hasPriority = true; return this; }
            public Builder setWeight(int v) { m.weight = v; m.hasWeight = true; return this; }
            public Builder setLabel(String v) { m.label = v; m.hasLabel = true; return this; }
            public Builder setSource(String v) { m.source = v; m.hasSource = true; return this; }
            public Builder setMeta(Location v) { m.meta = v; m.hasMeta = true; return this; }
            public Builder setReference(String v) { m.reference = v; m.hasReference = true; return this; }
            public Builder setCode(int v) { m.code = v; m.hasCode = true; return this; }
            public Builder setEnabled(boolean v) { m.enabled = v; m.hasEnabled = true; return this; }
            public Builder setVisible(boolean v) { m.visible = v; m.hasVisible = true; return this; }
            public Builder setUrl(String v) { m.url = v; m.hasUrl = true; return this; }
            public Builder setIndex(int v) { m.index = v; m.hasIndex = true; return this; }
            public Builder setFlag(boolean v) { m.resend = v; m.hasFlag = true; return this; }
        }
    }

    /** Location of a chat message. */
    public static final class Location extends Message
    {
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
        @Tag(1) public int index;
        @Tag(2) public PhoneNumber start;
        @Tag(3) public PhoneNumber end;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<ChatAck>
        {
            Builder() { super(new ChatAck()); }
            public Builder setIndex(int v) { m.index = v; return this; }
            public Builder setStart(PhoneNumber v) { m.start = v; return this; }
            public Builder setEnd(PhoneNumber v) { m.end = v; return this; }
        }
    }

    /** Upload slot request. */
    public static final class UploadRequest extends Message
    {
        @Tag(1) public String title;
        @Tag(2) public int count;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<UploadRequest>
        {
            Builder() { super(new UploadRequest()); }
            public Builder setTitle(String v) { m.title = v; return this; }
            public Builder setCount(int v) { m.count = v; return this; }
        }
    }

    /** Upload slots. */
    public static final class UploadSlots extends Message
    {
        @Tag(1) public List<UploadSlot> entries = new ArrayList<>();
        @Tag(2) public boolean active;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<UploadSlots>
        {
            Builder() { super(new UploadSlots()); }
            public Builder addEntry(UploadSlot v) { m.entries.add(v); return this; }
            public Builder setActive(boolean v) { m.active = v; return this; }
        }
    }

    /** One upload slot. */
    public static final class UploadSlot extends Message
    {
        @Tag(1) public String name;
        @Tag(2) public String value;
        @Tag(3) public String label;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<UploadSlot>
        {
            Builder() { super(new UploadSlot()); }
            public Builder setName(String v) { m.name = v; return this; }
            public Builder setValue(String v) { m.value = v; return this; }
            public Builder setLabel(String v) { m.label = v; return this; }
        }
    }

    /** Server ack of a chat message. */
    public static final class ChatServerAck extends Message
    {
        @Tag(1) public int total;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<ChatServerAck>
        {
            Builder() { super(new ChatServerAck()); }
            public Builder setTotal(int v) { m.total = v; return this; }
        }
    }

    /** Owner and members of a group. */
    public static final class Group extends Message
    {
        @Tag(1) public PhoneNumber origin;
        @Tag(2) public List<PhoneNumber> points = new ArrayList<>();

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Group>
        {
            Builder() { super(new Group()); }
            public Builder setOrigin(PhoneNumber v) { m.origin = v; return this; }
            public Builder addPoints(PhoneNumber v) { m.points.add(v); return this; }
        }
    }

    /** Keep-alive with counters. */
    public static final class KeepAlive extends Message
    {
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
        @Tag(1) public boolean visible;
        @Tag(2) public int pageSize;
        @Tag(3) public boolean dirty;
        @Tag(4) public boolean locked;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<KeepAliveAnswer>
        {
            Builder() { super(new KeepAliveAnswer()); }
            public Builder setVisible(boolean v) { m.visible = v; return this; }
            public Builder setPageSize(int v) { m.pageSize = v; return this; }
            public Builder setDirty(boolean v) { m.dirty = v; return this; }
            public Builder setLocked(boolean v) { m.locked = v; return this; }
        }
    }

    /** Session request: the source and its destinations as numbers or as names. */
    public static final class SessionRequest extends Message
    {
        @Tag(1) public PhoneNumber head;
        @Tag(2) public List<String> names = new ArrayList<>();
        @Tag(3) public List<PhoneNumber> photos = new ArrayList<>();

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<SessionRequest>
        {
            Builder() { super(new SessionRequest()); }
            public Builder setHead(PhoneNumber v) { m.head = v; return this; }
            public Builder addPhoto(PhoneNumber v) { m.photos.add(v); return this; }
            public Builder addName(String v) { m.names.add(v); return this; }
        }
    }

    /** Session answer. */
    public static final class SessionAnswer extends Message
    {
        @Tag(1) public boolean enabled;
        @Tag(2) public int count;
        @Tag(3) public String label;
        @Tag(4) public int limit;
        @Tag(5) public List<String> tags = new ArrayList<>();

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<SessionAnswer>
        {
            Builder() { super(new SessionAnswer()); }
            public Builder setEnabled(boolean v) { m.enabled = v; return this; }
            public Builder setCount(int v) { m.count = v; return this; }
            public Builder setLabel(String v) { m.label = v; return this; }
            public Builder setLimit(int v) { m.limit = v; return this; }
            public Builder addTag(String v) { m.tags.add(v); return this; }
        }
    }

    /** Invitation to join a session. */
    public static final class Invite extends Message
    {
        @Tag(1) public int value;
        @Tag(2) public PhoneNumber owner;
        @Tag(3) public List<PhoneNumber> items = new ArrayList<>();
        @Tag(4) public String name;
        @Tag(5) public String title;
        @Tag(6) public int count;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Invite>
        {
            Builder() { super(new Invite()); }
            public Builder setValue(int v) { m.value = v; return this; }
            public Builder setOwner(PhoneNumber v) { m.owner = v; return this; }
            public Builder addItems(PhoneNumber v) { m.items.add(v); return this; }
            public Builder setName(String v) { m.name = v; return this; }
            public Builder setTitle(String v) { m.title = v; return this; }
            public Builder setCount(int v) { m.count = v; return this; }
        }
    }

    /** End of a session. */
    public static final class SessionEnd extends Message
    {
        @Tag(1) public int value;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<SessionEnd>
        {
            Builder() { super(new SessionEnd()); }
            public Builder setValue(int v) { m.value = v; return this; }
        }
    }

    /** Join ack: session, caller and callee. */
    public static final class JoinAck extends Message
    {
        @Tag(1) public int value;
        @Tag(2) public PhoneNumber left;
        @Tag(3) public PhoneNumber right;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<JoinAck>
        {
            Builder() { super(new JoinAck()); }
            public Builder setValue(int v) { m.value = v; return this; }
            public Builder setLeft(PhoneNumber v) { m.left = v; return this; }
            public Builder setRight(PhoneNumber v) { m.right = v; return this; }
        }
    }

    /** Registration of a number with the device's details. */
    public static final class Registration extends Message
    {
        @Tag(1) public int intField;
        @Tag(2) public PhoneNumber messageField;
        @Tag(3) public String stringField1;
        @Tag(4) public String stringField2;
        @Tag(5) public String stringField3;
        @Tag(6) public String stringField4;
        @Tag(7) public String stringField5;
        @Tag(8) public String stringField6;
        @Tag(9) public String stringField7;
        @Tag(10) public String stringField8;
        @Tag(11) public String stringField9;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Registration>
        {
            Builder() { super(new Registration()); }
            public Builder setIntField(int v) { m.intField = v; return this; }
            public Builder setMessageField(PhoneNumber v) { m.messageField = v; return this; }
            public Builder setStringField1(String v) { m.stringField1 = v; return this; }
            public Builder setStringField2(String v) { m.stringField2 = v; return this; }
            public Builder setStringField3(String v) { m.stringField3 = v; return this; }
            public Builder setStringField4(String v) { m.stringField4 = v; return this; }
            public Builder setStringField5(String v) { m.stringField5 = v; return this; }
            public Builder setStringField6(String v) { m.stringField6 = v; return this; }
            public Builder setStringField7(String v) { m.stringField7 = v; return this; }
            public Builder setStringField8(String v) { m.stringField8 = v; return this; }
            public Builder setStringField9(String v) { m.stringField9 = v; return this; }
        }
    }

    /** Registration answer. */
    public static final class RegistrationAnswer extends Message
    {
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
        @Tag(1) public int count;
        @Tag(2) public int limit;
        @Tag(3) public String label;

        public static Builder newBuilder()
        {
            return new Builder();
        }

        public static final class Builder extends Descriptors.Builder<Event>
        {
            Builder() { super(new Event()); }
            public Builder setCount(int v) { m.count = v; return this; }
            public Builder setLimit(int v) { m.limit = v; return this; }
            public Builder setLabel(String v) { m.label = v; return this; }
        }
    }

    /** Pair of numbers. */
    public static final class PeerPair extends Message
    {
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
