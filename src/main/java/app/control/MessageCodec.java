package app.control;

import java.util.ArrayList;
import java.util.List;

import app.messages.Descriptors;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.CallRoute;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ConnectRequest;
import mobi.normerio.lib.wire.control.EntryList;
import mobi.normerio.lib.wire.control.FlaggedPeerPair;
import mobi.normerio.lib.wire.control.GroupAssignment;
import mobi.normerio.lib.wire.control.Handoff;
import mobi.normerio.lib.wire.control.NameUpdate;
import mobi.normerio.lib.wire.control.Notice;
import mobi.normerio.lib.wire.control.PeerPair;
import mobi.normerio.lib.wire.control.Ping;
import mobi.normerio.lib.wire.control.Pong;
import mobi.normerio.lib.wire.control.RegistrationMessage;
import mobi.normerio.lib.wire.control.Roster;
import mobi.normerio.lib.wire.control.SessionRequest;
import mobi.normerio.lib.wire.control.StatsMessage;
import mobi.normerio.lib.wire.control.StatusUpdate;
import mobi.normerio.lib.wire.control.TiklMessage;
import mobi.normerio.lib.wire.control.Token;

/**
 * Handles the conversion between Java TiklMessage objects and their
 * corresponding ProtoBuf message objects.
 */
public final class MessageCodec
{
    public static GlobalizedNumber toGlobalizedNumber(Descriptors.Item protoNumber)
    {
        return new GlobalizedNumber(protoNumber.key, protoNumber.value);
    }

    private static GlobalizedNumber[] toGlobalizedNumbers(List<Descriptors.Item> phoneNumbers)
    {
        GlobalizedNumber[] numbers = new GlobalizedNumber[phoneNumbers.size()];
        for(int i = 0 ; i<phoneNumbers.size(); i++)
        {
            numbers[i] = toGlobalizedNumber(phoneNumbers.get(i));
        }
        return numbers;
    }

    public static Descriptors.Item toProtoNumber(GlobalizedNumber phoneNumber)
    {
        Descriptors.Item.Builder phoneNumberBuilder = Descriptors.Item.newBuilder();
        phoneNumberBuilder.setKey(phoneNumber.countryCode_);
        phoneNumberBuilder.setValue(phoneNumber.phoneNumber_);
        return phoneNumberBuilder.build();
    }

    public static TiklMessage toTiklMessage(Descriptors.Envelope protoMessage) throws ConversionException
    {
        TiklMessage msg;
        if(protoMessage.hasDebugInfo)
        {
            Descriptors.Endpoint chatMsg = protoMessage.endpoint;
            ChatMessage javaChatMsg = new ChatMessage();
            javaChatMsg.msgId = chatMsg.version;
            javaChatMsg.from = toGlobalizedNumber(chatMsg.header);
            int size = chatMsg.items.size();
            javaChatMsg.to = new GlobalizedNumber[size];
            for(int i=0; i<size; i++)
            {
                javaChatMsg.to[i] = toGlobalizedNumber(chatMsg.items.get(i));
            }

            javaChatMsg.message = chatMsg.title;
            if(chatMsg.hasCount)
            {
                javaChatMsg.mediaType = chatMsg.count;
            }
            if(chatMsg.hasSubject)
            {
                javaChatMsg.url = chatMsg.subject;
            }
            if(chatMsg.hasNote)
            {
                javaChatMsg.previewUrl = chatMsg.note;
            }
            if(chatMsg.hasAlias)
            {
                javaChatMsg.browserUrl = chatMsg.alias;
            }
            if(chatMsg.hasOwner)
            {
                javaChatMsg.browserPreviewUrl = chatMsg.owner;
            }

            if(chatMsg.hasLevel)
            {
                javaChatMsg.length = chatMsg.level;
            }
            if(chatMsg.hasPriority)
            {
                javaChatMsg.previewSize = chatMsg.priority;
            }
            if(chatMsg.hasWeight)
            {
                javaChatMsg.attachmentSize = chatMsg.weight;
            }
            if(chatMsg.hasLabel)
            {
                javaChatMsg.previewExt = chatMsg.label;
            }
            if(chatMsg.hasSource)
            {
                javaChatMsg.attachmentExt = chatMsg.source;
            }
            if(chatMsg.hasMeta)
            {
                Descriptors.Meta location = chatMsg.meta;
                javaChatMsg.location = new ChatMessage.GeoPoint(location.latitude,location.longitude);
            }
            if(chatMsg.hasReference)
            {
                javaChatMsg.liveAvatarUrl = chatMsg.reference;
            }
            if(chatMsg.hasCode)
            {
                javaChatMsg.specialFlag = chatMsg.code;
            }
            if(chatMsg.hasEnabled)
            {
                javaChatMsg.ignoringUnknownMediaType = chatMsg.enabled;
            }
            if(chatMsg.hasVisible)
            {
                javaChatMsg.isWallPost = chatMsg.visible;
            }
            if(chatMsg.hasUrl)
            {
                javaChatMsg.senderDisplayName = chatMsg.url;
            }
            if(chatMsg.hasIndex)
            {
                javaChatMsg.attachedMsgId = chatMsg.index;
            }
            if(chatMsg.hasFlag)
            {
                javaChatMsg.resend = chatMsg.resend;
            }

            msg = javaChatMsg;

        }
        else if(protoMessage.hasEndpoint)
        {
            Descriptors.Account2 ack = protoMessage.part2;
            CallRoute javaAck = new CallRoute();
            javaAck.routeId = ack.index;
            javaAck.caller = toGlobalizedNumber(ack.start);
            javaAck.callee = toGlobalizedNumber(ack.end);
            msg = javaAck;
        }
        else if(protoMessage.hasLimits)
        {
            Descriptors.Device d2c = protoMessage.part5;
            Ping javaD2c = new Ping(d2c.total);
            msg = javaD2c;
        }
        else if(protoMessage.hasPart6)
        {
            Descriptors.Audit g2s = protoMessage.audit;
            GlobalizedNumber owner = toGlobalizedNumber(g2s.origin);

            int phoneNumbersSize = g2s.points.size();
            GlobalizedNumber[] grpMembers = new GlobalizedNumber[phoneNumbersSize];
            for(int i = 0; i < phoneNumbersSize; i++)
            {
                grpMembers[i] = toGlobalizedNumber(g2s.points.get(i));
            }

            msg = new GroupAssignment(owner,grpMembers);
        }
        else if(protoMessage.hasPart3)
        {
            Descriptors.Attachment sessionReq = protoMessage.part3;
            msg = new Token(sessionReq.title, sessionReq.count);
        }
        else if(protoMessage.hasPart4)
        {
            Descriptors.Group devToken = protoMessage.limits;
            List<Descriptors.Entry> lookupEntries = devToken.entries;
            ArrayList<EntryList.ListEntry> plainEntries = new ArrayList<EntryList.ListEntry>(lookupEntries.size());
            for(int i=0; i<lookupEntries.size(); i++)
            {
                Descriptors.Entry cur = lookupEntries.get(i);
                plainEntries.add(new EntryList.ListEntry(cur.name, cur.value, cur.label));
            }
            msg = new EntryList(plainEntries, devToken.active);
        }
        else if(protoMessage.hasPart22)//stats
        {
            Descriptors.Config stats = protoMessage.part22;
            StatsMessage javaStats = new StatsMessage();
            javaStats.visible = stats.visible;
            javaStats.count = stats.count;
            javaStats.limit = stats.limit;
            javaStats.offset = stats.offset;
            javaStats.width = stats.width;
            javaStats.height = stats.height;
            javaStats.depth = stats.depth;
            javaStats.scale = stats.scale;
            javaStats.retries = stats.retries;
            javaStats.timeout = stats.timeout;

            msg = javaStats;
        }
        else if(protoMessage.hasPart23)//Status
        {
            Descriptors.Flags status = protoMessage.part23;
            StatusUpdate javaStatus = new StatusUpdate();
            javaStatus.online = status.visible;
            javaStatus.state = status.pageSize;
            javaStatus.muted = status.dirty;
            javaStatus.listening = status.locked;

            msg = javaStatus;
        }
        else if(protoMessage.hasFooter)
        {
            Descriptors.Footer c2c = protoMessage.footer;
            Descriptors.Item firstNumber = c2c.head;
            GlobalizedNumber from = new GlobalizedNumber(firstNumber.key, firstNumber.value);
            // destinations are given either as numbers or as names
            if(c2c.photos.size()>0)
            {
                GlobalizedNumber[] destinations = toGlobalizedNumbers(c2c.photos);
                msg = new SessionRequest(from, destinations);
            }
            else
            {
                String[] destinations = new String[c2c.names.size()];
                c2c.names.toArray(destinations);
                msg = new SessionRequest(from, destinations);
            }
        }
        else if(protoMessage.hasPart21)
        {
            Descriptors.ConfigMessage proto = protoMessage.part21;
            Roster javaMsg = new Roster();
            javaMsg.enabled = proto.enabled;
            javaMsg.mode = proto.count;
            String[] tags = new String[proto.tags.size()];
            javaMsg.label = proto.label;
            javaMsg.limit = proto.limit;
            javaMsg.members = proto.tags.toArray(tags);

            msg = javaMsg;
        }
        else if(protoMessage.hasPart24)
        {
            msg = toGroupMessage(protoMessage.part24);
        }
        else if(protoMessage.hasAuth)
        {
            Descriptors.Auth auth = protoMessage.auth;
            msg = new Handoff(auth.value, toGlobalizedNumber(auth.left), toGlobalizedNumber(auth.right));
        }
        else if(protoMessage.hasPart25)
        {
            msg = new Pong(protoMessage.part25.value);
        }
        else if(protoMessage.hasHeader)
        {
            Descriptors.Configuration requestMsg = protoMessage.header;
            Descriptors.Item firstPhoneNumber = requestMsg.messageField;
            RegistrationMessage javaRequestMsg = new RegistrationMessage();
            javaRequestMsg.number = new GlobalizedNumber(firstPhoneNumber.key, firstPhoneNumber.value);
            javaRequestMsg.clientId = requestMsg.stringField1;
            javaRequestMsg.description = requestMsg.stringField2;
            javaRequestMsg.model = requestMsg.stringField3;
            javaRequestMsg.product = requestMsg.stringField4;
            javaRequestMsg.display = requestMsg.stringField5;
            javaRequestMsg.brand = requestMsg.stringField6;
            javaRequestMsg.clientVersion = requestMsg.stringField7;
            javaRequestMsg.pushToken = requestMsg.stringField8;
            javaRequestMsg.registrationId = requestMsg.stringField9;

            msg = javaRequestMsg;
        }
        else if(protoMessage.hasBody)
        {
            Descriptors.Body requestAckMsg = protoMessage.body;
            NameUpdate javaRequestAckMsg = new NameUpdate();
            javaRequestAckMsg.enabled = requestAckMsg.enabled;
            javaRequestAckMsg.name = requestAckMsg.text;
            msg = javaRequestAckMsg;
        }
        else if(protoMessage.hasExtension)
        {
            Descriptors.DebugInfo warning = protoMessage.debugInfo;
            msg = new Notice(warning.count, warning.limit, warning.label);
        }
        else if(protoMessage.hasLogging)
        {
            Descriptors.Extras num2num = protoMessage.extras;
            msg = new PeerPair(toGlobalizedNumber(num2num.first), toGlobalizedNumber(num2num.second));
        }
        else if(protoMessage.hasExtras)
        {
            Descriptors.Extension numToNum = protoMessage.extension;
            msg = new FlaggedPeerPair(toGlobalizedNumber(numToNum.first), toGlobalizedNumber(numToNum.second), numToNum.enabled);
        }
        else
        {
            throw new ConversionException("Unknown ProtoBuf message:");
        }

        //handle base class members:
        msg.deviceType = protoMessage.title;
        msg.timeStamp = protoMessage.sequence;

        return msg;
    }

    public static Descriptors.Envelope toProtoMessage(TiklMessage javaMessage) throws ConversionException
    {
        Descriptors.Envelope.Builder baseWrapper =
                Descriptors.Envelope.newBuilder().
                        setTitle(javaMessage.deviceType).
                        setTimestamp(javaMessage.timeStamp).setCount(0);

        if(javaMessage instanceof ChatMessage)
        {
            ChatMessage chatMsg = (ChatMessage)javaMessage;
            Descriptors.Endpoint.Builder wrapper = Descriptors.Endpoint.newBuilder();
            wrapper.setVersion(chatMsg.msgId);
            wrapper.setHeader(toProtoNumber(chatMsg.from));
            for(GlobalizedNumber to: chatMsg.to)
            {
                wrapper.addItem(toProtoNumber(to));
            }
            wrapper.setTitle(chatMsg.message);
            if(chatMsg.mediaType!=-1)
            {
                wrapper.setCount(chatMsg.mediaType);
            }
            if(chatMsg.url!=null)
            {
                wrapper.setSubject(chatMsg.url);
            }
            if(chatMsg.previewUrl!=null)
            {
                wrapper.setNote(chatMsg.previewUrl);
            }
            if(chatMsg.browserUrl!=null)
            {
                wrapper.setAlias(chatMsg.browserUrl);
            }
            if(chatMsg.browserPreviewUrl!=null)
            {
                wrapper.setOwner(chatMsg.browserPreviewUrl);
            }
            if(chatMsg.length!=-1)
            {
                wrapper.setLevel(chatMsg.length);
            }
            if(chatMsg.previewSize!=-1)
            {
                wrapper.setPriority(chatMsg.previewSize);
            }
            if(chatMsg.attachmentSize!=-1)
            {
                wrapper.setWeight(chatMsg.attachmentSize);
            }
            if(chatMsg.previewExt!=null)
            {
                wrapper.setLabel(chatMsg.previewExt);
            }
            if(chatMsg.attachmentExt!=null)
            {
                wrapper.setSource(chatMsg.attachmentExt);
            }
            if(chatMsg.location!=null)
            {
                Descriptors.Meta.PointBuilder point = Descriptors.Meta.newBuilder();
                point.setLatitude(chatMsg.location.latitude);
                point.setLongitude(chatMsg.location.longitude);
                wrapper.setMeta(point.build());
            }
            if(chatMsg.liveAvatarUrl!=null)
            {
                wrapper.setReference(chatMsg.liveAvatarUrl);
            }
            if(chatMsg.specialFlag!=-1)
            {
                wrapper.setCode(chatMsg.specialFlag);
            }
            wrapper.setEnabled(chatMsg.ignoringUnknownMediaType);
            wrapper.setVisible(chatMsg.isWallPost);
            if(chatMsg.senderDisplayName!=null)
            {
                wrapper.setUrl(chatMsg.senderDisplayName);
            }
            if(chatMsg.attachedMsgId!=-1)
            {
                wrapper.setIndex(chatMsg.attachedMsgId);
            }
            wrapper.setFlag(chatMsg.resend);
            baseWrapper.setPart1(wrapper.build());
        }
        else if(javaMessage instanceof CallRoute)
        {
            CallRoute javaAck = (CallRoute)javaMessage;
            Descriptors.Account2.Builder wrapper = Descriptors.Account2.newBuilder();
            wrapper.setIndex(javaAck.routeId);
            wrapper.setStart(toProtoNumber(javaAck.caller));
            wrapper.setEnd(toProtoNumber(javaAck.callee));
            baseWrapper.setPart2(wrapper.build());
        }
        else if(javaMessage instanceof Ping)
        {
            Ping javaD2c = (Ping)javaMessage;
            Descriptors.Device.Builder wrapper = Descriptors.Device.newBuilder();
            wrapper.setTotal(javaD2c.sequence);
            baseWrapper.setPart5(wrapper.build());
        }
        else if(javaMessage instanceof GroupAssignment)
        {
            GroupAssignment javaG2s = (GroupAssignment)javaMessage;
            Descriptors.Audit.RouteBuilder wrapper = Descriptors.Audit.newBuilder();
            wrapper.setOrigin(toProtoNumber(javaG2s.owner));
            for(GlobalizedNumber grpMember: javaG2s.members)
            {
                wrapper.addPoints(toProtoNumber(grpMember));
            }
            baseWrapper.setPart6(wrapper.build());
        }
        else if(javaMessage instanceof Token)
        {
            Token javaSessionReq = (Token)javaMessage;
            Descriptors.Attachment.Builder wrapper = Descriptors.Attachment.newBuilder();
            wrapper.setTitle(javaSessionReq.value);
            wrapper.setCount(javaSessionReq.urlCount);
            baseWrapper.setPart3(wrapper.build());
        }
        else if(javaMessage instanceof EntryList)
        {
            EntryList javaToken = (EntryList)javaMessage;
            Descriptors.Group.Builder wrapper = Descriptors.Group.newBuilder();

            for(EntryList.ListEntry cur:javaToken.entries)
            {
                wrapper.addEntry(Descriptors.Entry.newBuilder().
                setName(cur.name).setValue(cur.address).
                setLabel(cur.path).build());
            }
            wrapper.setActive(javaToken.secure);
            baseWrapper.setPart4(wrapper.build());
        }
        else if(javaMessage instanceof StatsMessage)//stats
        {
            StatsMessage javaStats = (StatsMessage)javaMessage;
            Descriptors.Config.Builder wrapper = Descriptors.Config.newBuilder();
            wrapper.setTimeout(javaStats.timeout);
            wrapper.setRetries(javaStats.retries);
            wrapper.setScale(javaStats.scale);
            wrapper.setHeight(javaStats.height);
            wrapper.setDepth(javaStats.depth);
            wrapper.setVisible(javaStats.visible);
            wrapper.setLimit(javaStats.limit);
            wrapper.setWidth(javaStats.width);
            wrapper.setOffset(javaStats.offset);
            wrapper.setCount(javaStats.count);
            baseWrapper.setPart22(wrapper.build());
        }
        else if(javaMessage instanceof StatusUpdate)//Status
        {
            StatusUpdate javaStatus = (StatusUpdate)javaMessage;
            Descriptors.Flags.Builder wrapper = Descriptors.Flags.newBuilder();
            wrapper.setVisible(javaStatus.online);
            wrapper.setPageSize(javaStatus.state);
            wrapper.setDirty(javaStatus.muted);
            wrapper.setLocked(javaStatus.listening);
            baseWrapper.setPart23(wrapper.build());
        }
        else if(javaMessage instanceof SessionRequest)
        {
            SessionRequest javaC2c = (SessionRequest)javaMessage;
            Descriptors.Footer.ListBuilder wrapper = Descriptors.Footer.newBuilder();
            wrapper.setHead(toProtoNumber(javaC2c.source));

            // destinations are sent either as numbers or as names
            if(javaC2c.destinations!=null)
            {
                for(GlobalizedNumber dest:javaC2c.destinations)
                {
                    wrapper.addPhoto(toProtoNumber(dest));
                }
            }
            else
            {
                for(String dest:javaC2c.group)
                {
                    wrapper.addName(dest);
                }
            }

            baseWrapper.setPart20(wrapper.build());
        }
        else if(javaMessage instanceof Roster)
        {
            Roster javaMsg = (Roster)javaMessage;
            Descriptors.ConfigMessage.ConfigBuilder wrapper =
                    Descriptors.ConfigMessage.newBuilder().setEnabled(javaMsg.enabled);
            if (javaMsg.enabled)
            {
                wrapper.setCount(javaMsg.mode).setLabel(javaMsg.label).setLimit(javaMsg.limit);
            }
            else
            {
                for(String member: javaMsg.members)
                {
                    wrapper.addTag(member);
                }
            }

            baseWrapper.setPart21(wrapper.build());
        }
        else if(javaMessage instanceof ConnectRequest)
        {
            ConnectRequest javaMsg = (ConnectRequest)javaMessage;
            Descriptors.Entry2.RecordBuilder wrapper = Descriptors.Entry2.newBuilder();
            wrapper.setValue(javaMsg.requestId);
            wrapper.setOwner(toProtoNumber(javaMsg.source));
            for(GlobalizedNumber phNum:javaMsg.destinations)
            {
                wrapper.addItems(toProtoNumber(phNum));
            }
            wrapper.setName(javaMsg.transport);
            wrapper.setTitle(javaMsg.host);
            wrapper.setCount(javaMsg.port);
            baseWrapper.setPart24(wrapper.build());
        }
        else if(javaMessage instanceof Handoff)
        {
            Handoff javaMsg = (Handoff)javaMessage;
            Descriptors.Auth.PairBuilder wrapper = Descriptors.Auth.newBuilder();
            wrapper.setValue(javaMsg.sessionId);
            wrapper.setLeft(toProtoNumber(javaMsg.from));
            wrapper.setRight(toProtoNumber(javaMsg.to));
            baseWrapper.setPart26(wrapper.build());
        }
        else if(javaMessage instanceof Pong)
        {
            Pong javaMsg = (Pong)javaMessage;
            Descriptors.Counter.CounterBuilder wrapper = Descriptors.Counter.newBuilder();
            wrapper.setValue(javaMsg.sessionId);
            baseWrapper.setPart25(wrapper.build());
        }
        else if(javaMessage instanceof RegistrationMessage)
        {
            RegistrationMessage javaRequestMsg = (RegistrationMessage)javaMessage;
            Descriptors.Configuration.Builder wrapper = Descriptors.Configuration.newBuilder();
            wrapper.setIntField(0);
            wrapper.setMessageField(toProtoNumber(javaRequestMsg.number));
            wrapper.setStringField1(javaRequestMsg.clientId);
            wrapper.setStringField2(javaRequestMsg.description);
            wrapper.setStringField3(javaRequestMsg.model);
            wrapper.setStringField4(javaRequestMsg.product);
            wrapper.setStringField5(javaRequestMsg.display);
            wrapper.setStringField6(javaRequestMsg.brand);
            wrapper.setStringField7(javaRequestMsg.clientVersion);
            if(javaRequestMsg.pushToken!=null)
            {
                wrapper.setStringField8(javaRequestMsg.pushToken);
            }
            if(javaRequestMsg.registrationId!=null)
            {
                wrapper.setStringField9(javaRequestMsg.registrationId);
            }
            baseWrapper.setPart18(wrapper.build());
        }
        else if(javaMessage instanceof NameUpdate)
        {
            NameUpdate javaRequestAckMsg = (NameUpdate)javaMessage;
            Descriptors.Body.Builder wrapper = Descriptors.Body.newBuilder();
            wrapper.setEnabled(javaRequestAckMsg.enabled);
            if(javaRequestAckMsg.name!=null)
            {
                wrapper.setText(javaRequestAckMsg.name);
            }
            baseWrapper.setPart19(wrapper.build());
        }
        else if(javaMessage instanceof Notice)
        {
            Notice javaWarning = (Notice)javaMessage;
            Descriptors.DebugInfo.SettingsBuilder wrapper = Descriptors.DebugInfo.newBuilder();
            wrapper.setCount(javaWarning.code);
            wrapper.setLimit(javaWarning.level);
            wrapper.setLabel(javaWarning.text);
            baseWrapper.setPart17(wrapper.build());
        }
        else if(javaMessage instanceof PeerPair)
        {
            PeerPair javaMsg = (PeerPair)javaMessage;
            Descriptors.Extras.Builder wrapper = Descriptors.Extras.newBuilder();
            wrapper.setFirst(toProtoNumber(javaMsg.first));
            wrapper.setSecond(toProtoNumber(javaMsg.second));
            baseWrapper.setPart15(wrapper.build());
        }
        else if(javaMessage instanceof FlaggedPeerPair)
        {
            FlaggedPeerPair javaMsg = (FlaggedPeerPair)javaMessage;
            Descriptors.Extension.Builder wrapper = Descriptors.Extension.newBuilder();
            wrapper.setFirst(toProtoNumber(javaMsg.first));
            wrapper.setSecond(toProtoNumber(javaMsg.second));
            wrapper.setEnabled(javaMsg.active);
            baseWrapper.setPart16(wrapper.build());
        }
        else
        {
            throw new ConversionException("Unknown Java message:"+javaMessage.toString());
        }

        return baseWrapper.build();
    }


    public static final class ConversionException extends Exception
    {
        public ConversionException(String err)
        {
            super(err);
        }
    }

    private static ConnectRequest toGroupMessage(Descriptors.Entry2 protoMsg)
    {
        ConnectRequest javaMsg = new ConnectRequest();
        javaMsg.requestId = protoMsg.value;
        javaMsg.source = toGlobalizedNumber(protoMsg.owner);
        int len = protoMsg.items.size();
        javaMsg.destinations = new GlobalizedNumber[len];
        for(int i = 0; i< len; i++)
        {
            javaMsg.destinations[i] = toGlobalizedNumber(protoMsg.items.get(i));
        }
        javaMsg.transport = protoMsg.name;
        javaMsg.host = protoMsg.title;
        javaMsg.port = protoMsg.count;
        return javaMsg;
    }
}
