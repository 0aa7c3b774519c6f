/*
 * Translates between the Descriptors envelope and the TiklMessage classes in both directions.
 * Decoding checks the envelope's has-flags in a fixed order and builds the object for the first
 * one set, so an envelope carrying several payloads yields only the earliest. Encoding picks
 * exactly one payload by instanceof tests. Both directions carry deviceType and timestamp on the
 * envelope itself, and every phone number passes through toGlobalizedNumber or toProtoNumber.
 * Optional fields rely on has-flags when decoding and on null or -1 markers when encoding, and
 * anything unmatched ends in ConversionException.
 */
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
    /**
     * Copies country code and number into a GlobalizedNumber unchanged; toProtoNumber does the
     * reverse.
     */
    public static GlobalizedNumber toGlobalizedNumber(Descriptors.PhoneNumber protoNumber)
    {
        return new GlobalizedNumber(protoNumber.countryCode, protoNumber.phoneNumber);
    }

    /**
     * Returns an array of the same length and order as the list; an empty list gives a zero-length
     * array.
     */
    private static GlobalizedNumber[] toGlobalizedNumbers(List<Descriptors.PhoneNumber> phoneNumbers)
    {
        GlobalizedNumber[] numbers = new GlobalizedNumber[phoneNumbers.size()];
        for(int i = 0 ; i<phoneNumbers.size(); i++)
        {
            numbers[i] = toGlobalizedNumber(phoneNumbers.get(i));
        }
        return numbers;
    }

    /**
     * Builds a fresh PhoneNumber from the two fields of the given number, the inverse of
     * toGlobalizedNumber.
     */
    public static Descriptors.PhoneNumber toProtoNumber(GlobalizedNumber phoneNumber)
    {
        Descriptors.PhoneNumber.Builder phoneNumberBuilder = Descriptors.PhoneNumber.newBuilder();
        phoneNumberBuilder.setCountryCode(phoneNumber.countryCode_);
        phoneNumberBuilder.setPhoneNumber(phoneNumber.phoneNumber_);
        return phoneNumberBuilder.build();
    }

    /**
     * The has-flags are tested in the order written, and only the first branch that matches builds
     * the result, so any other payload in the same envelope is never read. Wire types map to
     * TiklMessage classes by their place in this chain, not by name: ChatAck becomes CallRoute and
     * ChatServerAck becomes Ping, for example. Any change here must be mirrored in toProtoMessage.
     */
    public static TiklMessage toTiklMessage(Descriptors.Envelope protoMessage) throws ConversionException
    {
        TiklMessage msg;
        if(protoMessage.hasChat)
        {
            Descriptors.Chat chatMsg = protoMessage.chat;
            ChatMessage javaChatMsg = new ChatMessage();
            javaChatMsg.msgId = chatMsg.msgId;
            javaChatMsg.from = toGlobalizedNumber(chatMsg.from);
            // Recipients keep their wire order, and an empty list gives a zero-length array rather
            // than null.
            int size = chatMsg.to.size();
            javaChatMsg.to = new GlobalizedNumber[size];
            for(int i=0; i<size; i++)
            {
                javaChatMsg.to[i] = toGlobalizedNumber(chatMsg.to.get(i));
            }

            javaChatMsg.message = chatMsg.message;
            // Each optional field is copied only when its has-flag is set. Otherwise the
            // ChatMessage keeps whatever value it got at construction, and toProtoMessage treats
            // null or -1 in these fields as absent.
            if(chatMsg.hasMediaType)
            {
                javaChatMsg.mediaType = chatMsg.mediaType;
            }
            if(chatMsg.hasUrl)
            {
                javaChatMsg.url = chatMsg.url;
            }
            if(chatMsg.hasPreviewUrl)
            {
                javaChatMsg.previewUrl = chatMsg.previewUrl;
            }
            if(chatMsg.hasBrowserUrl)
            {
                javaChatMsg.browserUrl = chatMsg.browserUrl;
            }
            if(chatMsg.hasBrowserPreviewUrl)
            {
                javaChatMsg.browserPreviewUrl = chatMsg.browserPreviewUrl;
            }

            if(chatMsg.hasLength)
            {
                javaChatMsg.length = chatMsg.length;
            }
            if(chatMsg.hasPreviewSize)
            {
                javaChatMsg.previewSize = chatMsg.previewSize;
            }
            if(chatMsg.hasAttachmentSize)
            {
                javaChatMsg.attachmentSize = chatMsg.attachmentSize;
            }
            if(chatMsg.hasPreviewExt)
            {
                javaChatMsg.previewExt = chatMsg.previewExt;
            }
            if(chatMsg.hasAttachmentExt)
            {
                javaChatMsg.attachmentExt = chatMsg.attachmentExt;
            }
            // Only latitude and longitude are taken from the location.
            if(chatMsg.hasLocation)
            {
                Descriptors.Location location = chatMsg.location;
                javaChatMsg.location = new ChatMessage.GeoPoint(location.latitude,location.longitude);
            }
            if(chatMsg.hasLiveAvatarUrl)
            {
                javaChatMsg.liveAvatarUrl = chatMsg.liveAvatarUrl;
            }
            if(chatMsg.hasSpecialFlag)
            {
                javaChatMsg.specialFlag = chatMsg.specialFlag;
            }
            // These flags are copied only when flagged here, although toProtoMessage always writes
            // them.
            if(chatMsg.hasIgnoringUnknownMediaType)
            {
                javaChatMsg.ignoringUnknownMediaType = chatMsg.ignoringUnknownMediaType;
            }
            if(chatMsg.hasIsWallPost)
            {
                javaChatMsg.isWallPost = chatMsg.isWallPost;
            }
            if(chatMsg.hasSenderDisplayName)
            {
                javaChatMsg.senderDisplayName = chatMsg.senderDisplayName;
            }
            if(chatMsg.hasAttachedMsgId)
            {
                javaChatMsg.attachedMsgId = chatMsg.attachedMsgId;
            }
            if(chatMsg.hasResend)
            {
                javaChatMsg.resend = chatMsg.resend;
            }

            msg = javaChatMsg;

        }
        else if(protoMessage.hasChatAck)
        {
            Descriptors.ChatAck ack = protoMessage.chatAck;
            // ChatAck's msgId, from and to become CallRoute's routeId, caller and callee; the
            // encoder writes them back the same way.
            CallRoute javaAck = new CallRoute();
            javaAck.routeId = ack.msgId;
            javaAck.caller = toGlobalizedNumber(ack.from);
            javaAck.callee = toGlobalizedNumber(ack.to);
            msg = javaAck;
        }
        else if(protoMessage.hasChatServerAck)
        {
            Descriptors.ChatServerAck serverAck = protoMessage.chatServerAck;
            // The msgId is passed to the Ping constructor, and on encoding the Ping's sequence
            // field is written as msgId.
            Ping javaServerAck = new Ping(serverAck.msgId);
            msg = javaServerAck;
        }
        else if(protoMessage.hasGroup)
        {
            Descriptors.Group group = protoMessage.group;
            GlobalizedNumber owner = toGlobalizedNumber(group.owner);

            // Members keep their wire order; the owner is held separately and is not added to the
            // member array.
            int phoneNumbersSize = group.members.size();
            GlobalizedNumber[] grpMembers = new GlobalizedNumber[phoneNumbersSize];
            for(int i = 0; i < phoneNumbersSize; i++)
            {
                grpMembers[i] = toGlobalizedNumber(group.members.get(i));
            }

            msg = new GroupAssignment(owner,grpMembers);
        }
        else if(protoMessage.hasUploadRequest)
        {
            Descriptors.UploadRequest uploadRequest = protoMessage.uploadRequest;
            // The id and count go to the Token constructor; encoding reads them back from value
            // and urlCount.
            msg = new Token(uploadRequest.id, uploadRequest.count);
        }
        else if(protoMessage.hasUploadSlots)
        {
            Descriptors.UploadSlots uploadSlots = protoMessage.uploadSlots;
            List<Descriptors.UploadSlot> lookupEntries = uploadSlots.slots;
            // Pre-sized to the slot count. Each slot becomes one ListEntry with name, address and
            // path in the same order, and the secure flag applies to the whole list.
            ArrayList<EntryList.ListEntry> plainEntries = new ArrayList<EntryList.ListEntry>(lookupEntries.size());
            for(int i=0; i<lookupEntries.size(); i++)
            {
                Descriptors.UploadSlot cur = lookupEntries.get(i);
                plainEntries.add(new EntryList.ListEntry(cur.name, cur.address, cur.path));
            }
            msg = new EntryList(plainEntries, uploadSlots.secure);
        }
        else if(protoMessage.hasKeepAlive)//stats
        {
            // KeepAlive decodes to StatsMessage with all ten fields copied one to one. No
            // has-flags are checked, so every field is taken exactly as the envelope holds it.
            Descriptors.KeepAlive stats = protoMessage.keepAlive;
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
        else if(protoMessage.hasKeepAliveAnswer)//Status
        {
            // KeepAliveAnswer decodes to StatusUpdate, with online, state, muted and listening
            // copied directly.
            Descriptors.KeepAliveAnswer status = protoMessage.keepAliveAnswer;
            StatusUpdate javaStatus = new StatusUpdate();
            javaStatus.online = status.online;
            javaStatus.state = status.state;
            javaStatus.muted = status.muted;
            javaStatus.listening = status.listening;

            msg = javaStatus;
        }
        else if(protoMessage.hasSessionRequest)
        {
            Descriptors.SessionRequest c2c = protoMessage.sessionRequest;
            // The source number is built inline, which gives the same result as
            // toGlobalizedNumber.
            Descriptors.PhoneNumber firstNumber = c2c.source;
            GlobalizedNumber from = new GlobalizedNumber(firstNumber.countryCode, firstNumber.phoneNumber);
            // destinations are given either as numbers or as names
            if(c2c.destinations.size()>0)
            {
                // Numbers win whenever at least one is present, so names sent alongside them are
                // ignored. When neither list has entries, the names branch runs and builds a
                // request with a zero-length String array.
                GlobalizedNumber[] destinations = toGlobalizedNumbers(c2c.destinations);
                msg = new SessionRequest(from, destinations);
            }
            else
            {
                String[] destinations = new String[c2c.names.size()];
                c2c.names.toArray(destinations);
                msg = new SessionRequest(from, destinations);
            }
        }
        else if(protoMessage.hasSessionAnswer)
        {
            Descriptors.SessionAnswer proto = protoMessage.sessionAnswer;
            // SessionAnswer's sessionId, host and port land in Roster's mode, label and limit, and
            // the unknown peers become members. All of these are copied whatever enabled says,
            // whereas encoding writes only one side depending on enabled.
            Roster javaMsg = new Roster();
            javaMsg.enabled = proto.enabled;
            javaMsg.mode = proto.sessionId;
            // The array is sized to the peer count, so toArray fills it in place.
            String[] tags = new String[proto.unknownPeers.size()];
            javaMsg.label = proto.host;
            javaMsg.limit = proto.port;
            javaMsg.members = proto.unknownPeers.toArray(tags);

            msg = javaMsg;
        }
        else if(protoMessage.hasInvite)
        {
            msg = toConnectRequest(protoMessage.invite);
        }
        else if(protoMessage.hasJoinAck)
        {
            Descriptors.JoinAck joinAck = protoMessage.joinAck;
            // JoinAck's caller and callee become the Handoff's second and third constructor
            // arguments; encoding reads them back from from and to.
            msg = new Handoff(joinAck.sessionId, toGlobalizedNumber(joinAck.caller), toGlobalizedNumber(joinAck.callee));
        }
        else if(protoMessage.hasSessionEnd)
        {
            // Only the session id is carried over, and Pong's sessionId is what encoding writes
            // back.
            msg = new Pong(protoMessage.sessionEnd.sessionId);
        }
        else if(protoMessage.hasRegistration)
        {
            Descriptors.Registration requestMsg = protoMessage.registration;
            // The registered number is rebuilt inline. pushToken and registrationId are copied
            // unconditionally here, while encoding sets them only when they are non-null.
            Descriptors.PhoneNumber firstPhoneNumber = requestMsg.number;
            RegistrationMessage javaRequestMsg = new RegistrationMessage();
            javaRequestMsg.number = new GlobalizedNumber(firstPhoneNumber.countryCode, firstPhoneNumber.phoneNumber);
            javaRequestMsg.clientId = requestMsg.clientId;
            javaRequestMsg.description = requestMsg.description;
            javaRequestMsg.model = requestMsg.model;
            javaRequestMsg.product = requestMsg.product;
            javaRequestMsg.display = requestMsg.display;
            javaRequestMsg.brand = requestMsg.brand;
            javaRequestMsg.clientVersion = requestMsg.clientVersion;
            javaRequestMsg.pushToken = requestMsg.pushToken;
            javaRequestMsg.registrationId = requestMsg.registrationId;

            msg = javaRequestMsg;
        }
        else if(protoMessage.hasRegistrationAnswer)
        {
            Descriptors.RegistrationAnswer requestAckMsg = protoMessage.registrationAnswer;
            NameUpdate javaRequestAckMsg = new NameUpdate();
            javaRequestAckMsg.enabled = requestAckMsg.enabled;
            // The answer's text field becomes NameUpdate's name.
            javaRequestAckMsg.name = requestAckMsg.text;
            msg = javaRequestAckMsg;
        }
        else if(protoMessage.hasEvent)
        {
            Descriptors.Event event = protoMessage.event;
            // The code, level and text are passed in that order to the Notice constructor.
            msg = new Notice(event.code, event.level, event.text);
        }
        else if(protoMessage.hasPeerPair)
        {
            Descriptors.PeerPair num2num = protoMessage.peerPair;
            msg = new PeerPair(toGlobalizedNumber(num2num.first), toGlobalizedNumber(num2num.second));
        }
        else if(protoMessage.hasFlaggedPeerPair)
        {
            Descriptors.FlaggedPeerPair numToNum = protoMessage.flaggedPeerPair;
            // The enabled flag becomes the third constructor argument; encoding reads it back from
            // active.
            msg = new FlaggedPeerPair(toGlobalizedNumber(numToNum.first), toGlobalizedNumber(numToNum.second), numToNum.enabled);
        }
        else
        {
            // Reached when no known payload flag is set, including for an empty envelope; the base
            // fields are then never copied.
            throw new ConversionException("Unknown ProtoBuf message:");
        }

        //handle base class members:
        msg.deviceType = protoMessage.deviceType;
        // Copied after the branch, so every decoded type receives the envelope's device type and
        // timestamp.
        msg.timeStamp = protoMessage.timestamp;

        return msg;
    }

    /**
     * The new envelope takes deviceType and timestamp from the base class and always gets version
     * 0. The instanceof tests run in order and the first match chooses the payload, so if one
     * message class ever extends another, the subclass test must come first. Exactly one payload
     * is set per envelope, which matches the one-branch decoding in toTiklMessage.
     */
    public static Descriptors.Envelope toProtoMessage(TiklMessage javaMessage) throws ConversionException
    {
        Descriptors.Envelope.Builder baseWrapper =
                Descriptors.Envelope.newBuilder().
                        setDeviceType(javaMessage.deviceType).
                        setTimestamp(javaMessage.timeStamp).setVersion(0);

        if(javaMessage instanceof ChatMessage)
        {
            ChatMessage chatMsg = (ChatMessage)javaMessage;
            Descriptors.Chat.Builder wrapper = Descriptors.Chat.newBuilder();
            wrapper.setMsgId(chatMsg.msgId);
            wrapper.setFrom(toProtoNumber(chatMsg.from));
            // The to array must be non-null; an empty array writes no recipients.
            for(GlobalizedNumber to: chatMsg.to)
            {
                wrapper.addTo(toProtoNumber(to));
            }
            wrapper.setMessage(chatMsg.message);
            // -1 marks an absent numeric field and null an absent string, and such fields are left
            // unset on the builder. For example, mediaType -1 writes nothing, and decoding then
            // leaves the ChatMessage's own value in place.
            if(chatMsg.mediaType!=-1)
            {
                wrapper.setMediaType(chatMsg.mediaType);
            }
            if(chatMsg.url!=null)
            {
                wrapper.setUrl(chatMsg.url);
            }
            if(chatMsg.previewUrl!=null)
            {
                wrapper.setPreviewUrl(chatMsg.previewUrl);
            }
            if(chatMsg.browserUrl!=null)
            {
                wrapper.setBrowserUrl(chatMsg.browserUrl);
            }
            if(chatMsg.browserPreviewUrl!=null)
            {
                wrapper.setBrowserPreviewUrl(chatMsg.browserPreviewUrl);
            }
            if(chatMsg.length!=-1)
            {
                wrapper.setLength(chatMsg.length);
            }
            if(chatMsg.previewSize!=-1)
            {
                wrapper.setPreviewSize(chatMsg.previewSize);
            }
            if(chatMsg.attachmentSize!=-1)
            {
                wrapper.setAttachmentSize(chatMsg.attachmentSize);
            }
            if(chatMsg.previewExt!=null)
            {
                wrapper.setPreviewExt(chatMsg.previewExt);
            }
            if(chatMsg.attachmentExt!=null)
            {
                wrapper.setAttachmentExt(chatMsg.attachmentExt);
            }
            if(chatMsg.location!=null)
            {
                Descriptors.Location.Builder point = Descriptors.Location.newBuilder();
                point.setLatitude(chatMsg.location.latitude);
                point.setLongitude(chatMsg.location.longitude);
                wrapper.setLocation(point.build());
            }
            if(chatMsg.liveAvatarUrl!=null)
            {
                wrapper.setLiveAvatarUrl(chatMsg.liveAvatarUrl);
            }
            if(chatMsg.specialFlag!=-1)
            {
                wrapper.setSpecialFlag(chatMsg.specialFlag);
            }
            // These two flags and resend are written unconditionally, with no marker check.
            wrapper.setIgnoringUnknownMediaType(chatMsg.ignoringUnknownMediaType);
            wrapper.setIsWallPost(chatMsg.isWallPost);
            if(chatMsg.senderDisplayName!=null)
            {
                wrapper.setSenderDisplayName(chatMsg.senderDisplayName);
            }
            if(chatMsg.attachedMsgId!=-1)
            {
                wrapper.setAttachedMsgId(chatMsg.attachedMsgId);
            }
            wrapper.setResend(chatMsg.resend);
            baseWrapper.setChat(wrapper.build());
        }
        else if(javaMessage instanceof CallRoute)
        {
            CallRoute javaAck = (CallRoute)javaMessage;
            Descriptors.ChatAck.Builder wrapper = Descriptors.ChatAck.newBuilder();
            wrapper.setMsgId(javaAck.routeId);
            wrapper.setFrom(toProtoNumber(javaAck.caller));
            wrapper.setTo(toProtoNumber(javaAck.callee));
            baseWrapper.setChatAck(wrapper.build());
        }
        else if(javaMessage instanceof Ping)
        {
            Ping javaD2c = (Ping)javaMessage;
            Descriptors.ChatServerAck.Builder wrapper = Descriptors.ChatServerAck.newBuilder();
            wrapper.setMsgId(javaD2c.sequence);
            baseWrapper.setChatServerAck(wrapper.build());
        }
        else if(javaMessage instanceof GroupAssignment)
        {
            GroupAssignment javaG2s = (GroupAssignment)javaMessage;
            Descriptors.Group.Builder wrapper = Descriptors.Group.newBuilder();
            wrapper.setOwner(toProtoNumber(javaG2s.owner));
            // The members array must be non-null, and its order is kept on the wire.
            for(GlobalizedNumber grpMember: javaG2s.members)
            {
                wrapper.addMember(toProtoNumber(grpMember));
            }
            baseWrapper.setGroup(wrapper.build());
        }
        else if(javaMessage instanceof Token)
        {
            Token javaSessionReq = (Token)javaMessage;
            Descriptors.UploadRequest.Builder wrapper = Descriptors.UploadRequest.newBuilder();
            wrapper.setId(javaSessionReq.value);
            wrapper.setCount(javaSessionReq.urlCount);
            baseWrapper.setUploadRequest(wrapper.build());
        }
        else if(javaMessage instanceof EntryList)
        {
            EntryList javaToken = (EntryList)javaMessage;
            Descriptors.UploadSlots.Builder wrapper = Descriptors.UploadSlots.newBuilder();

            // Each entry becomes one UploadSlot built inline from name, address and path.
            for(EntryList.ListEntry cur:javaToken.entries)
            {
                wrapper.addSlot(Descriptors.UploadSlot.newBuilder().
                setName(cur.name).setAddress(cur.address).
                setPath(cur.path).build());
            }
            wrapper.setSecure(javaToken.secure);
            baseWrapper.setUploadSlots(wrapper.build());
        }
        else if(javaMessage instanceof StatsMessage)//stats
        {
            StatsMessage javaStats = (StatsMessage)javaMessage;
            Descriptors.KeepAlive.Builder wrapper = Descriptors.KeepAlive.newBuilder();
            // The set order differs from decoding but has no effect, since each field is set by
            // name.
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
            baseWrapper.setKeepAlive(wrapper.build());
        }
        else if(javaMessage instanceof StatusUpdate)//Status
        {
            StatusUpdate javaStatus = (StatusUpdate)javaMessage;
            Descriptors.KeepAliveAnswer.Builder wrapper = Descriptors.KeepAliveAnswer.newBuilder();
            wrapper.setOnline(javaStatus.online);
            wrapper.setState(javaStatus.state);
            wrapper.setMuted(javaStatus.muted);
            wrapper.setListening(javaStatus.listening);
            baseWrapper.setKeepAliveAnswer(wrapper.build());
        }
        else if(javaMessage instanceof SessionRequest)
        {
            SessionRequest javaC2c = (SessionRequest)javaMessage;
            Descriptors.SessionRequest.Builder wrapper = Descriptors.SessionRequest.newBuilder();
            wrapper.setSource(toProtoNumber(javaC2c.source));

            // destinations are sent either as numbers or as names
            if(javaC2c.destinations!=null)
            {
                for(GlobalizedNumber dest:javaC2c.destinations)
                {
                    wrapper.addDestination(toProtoNumber(dest));
                }
            }
            else
            {
                for(String dest:javaC2c.group)
                {
                    wrapper.addName(dest);
                }
            }

            baseWrapper.setSessionRequest(wrapper.build());
        }
        else if(javaMessage instanceof Roster)
        {
            Roster javaMsg = (Roster)javaMessage;
            Descriptors.SessionAnswer.Builder wrapper =
                    Descriptors.SessionAnswer.newBuilder().setEnabled(javaMsg.enabled);
            // An enabled answer carries only sessionId, host and port, and a disabled one carries
            // only the unknown peers. That means members must be non-null whenever enabled is
            // false.
            if (javaMsg.enabled)
            {
                wrapper.setSessionId(javaMsg.mode).setHost(javaMsg.label).setPort(javaMsg.limit);
            }
            else
            {
                for(String member: javaMsg.members)
                {
                    wrapper.addUnknownPeer(member);
                }
            }

            baseWrapper.setSessionAnswer(wrapper.build());
        }
        else if(javaMessage instanceof ConnectRequest)
        {
            ConnectRequest javaMsg = (ConnectRequest)javaMessage;
            Descriptors.Invite.Builder wrapper = Descriptors.Invite.newBuilder();
            // requestId is sent as the invite's sessionId, and toConnectRequest reverses every
            // field set here.
            wrapper.setSessionId(javaMsg.requestId);
            wrapper.setSource(toProtoNumber(javaMsg.source));
            for(GlobalizedNumber phNum:javaMsg.destinations)
            {
                wrapper.addDestination(toProtoNumber(phNum));
            }
            wrapper.setTransport(javaMsg.transport);
            wrapper.setHost(javaMsg.host);
            wrapper.setPort(javaMsg.port);
            baseWrapper.setInvite(wrapper.build());
        }
        else if(javaMessage instanceof Handoff)
        {
            Handoff javaMsg = (Handoff)javaMessage;
            Descriptors.JoinAck.Builder wrapper = Descriptors.JoinAck.newBuilder();
            wrapper.setSessionId(javaMsg.sessionId);
            wrapper.setCaller(toProtoNumber(javaMsg.from));
            wrapper.setCallee(toProtoNumber(javaMsg.to));
            baseWrapper.setJoinAck(wrapper.build());
        }
        else if(javaMessage instanceof Pong)
        {
            Pong javaMsg = (Pong)javaMessage;
            Descriptors.SessionEnd.Builder wrapper = Descriptors.SessionEnd.newBuilder();
            wrapper.setSessionId(javaMsg.sessionId);
            baseWrapper.setSessionEnd(wrapper.build());
        }
        else if(javaMessage instanceof RegistrationMessage)
        {
            RegistrationMessage javaRequestMsg = (RegistrationMessage)javaMessage;
            Descriptors.Registration.Builder wrapper = Descriptors.Registration.newBuilder();
            wrapper.setMagicNumber(0);
            wrapper.setNumber(toProtoNumber(javaRequestMsg.number));
            wrapper.setClientId(javaRequestMsg.clientId);
            wrapper.setDescription(javaRequestMsg.description);
            wrapper.setModel(javaRequestMsg.model);
            wrapper.setProduct(javaRequestMsg.product);
            wrapper.setDisplay(javaRequestMsg.display);
            wrapper.setBrand(javaRequestMsg.brand);
            wrapper.setClientVersion(javaRequestMsg.clientVersion);
            // Only these two registration fields are optional; every other field is set directly
            // from the message.
            if(javaRequestMsg.pushToken!=null)
            {
                wrapper.setPushToken(javaRequestMsg.pushToken);
            }
            if(javaRequestMsg.registrationId!=null)
            {
                wrapper.setRegistrationId(javaRequestMsg.registrationId);
            }
            baseWrapper.setRegistration(wrapper.build());
        }
        else if(javaMessage instanceof NameUpdate)
        {
            NameUpdate javaRequestAckMsg = (NameUpdate)javaMessage;
            Descriptors.RegistrationAnswer.Builder wrapper = Descriptors.RegistrationAnswer.newBuilder();
            wrapper.setEnabled(javaRequestAckMsg.enabled);
            // A null name is omitted, leaving the answer with only its enabled flag.
            if(javaRequestAckMsg.name!=null)
            {
                wrapper.setText(javaRequestAckMsg.name);
            }
            baseWrapper.setRegistrationAnswer(wrapper.build());
        }
        else if(javaMessage instanceof Notice)
        {
            Notice javaWarning = (Notice)javaMessage;
            Descriptors.Event.Builder wrapper = Descriptors.Event.newBuilder();
            wrapper.setCode(javaWarning.code);
            wrapper.setLevel(javaWarning.level);
            wrapper.setText(javaWarning.text);
            baseWrapper.setEvent(wrapper.build());
        }
        else if(javaMessage instanceof PeerPair)
        {
            PeerPair javaMsg = (PeerPair)javaMessage;
            Descriptors.PeerPair.Builder wrapper = Descriptors.PeerPair.newBuilder();
            wrapper.setFirst(toProtoNumber(javaMsg.first));
            wrapper.setSecond(toProtoNumber(javaMsg.second));
            baseWrapper.setPeerPair(wrapper.build());
        }
        else if(javaMessage instanceof FlaggedPeerPair)
        {
            FlaggedPeerPair javaMsg = (FlaggedPeerPair)javaMessage;
            Descriptors.FlaggedPeerPair.Builder wrapper = Descriptors.FlaggedPeerPair.newBuilder();
            wrapper.setFirst(toProtoNumber(javaMsg.first));
            wrapper.setSecond(toProtoNumber(javaMsg.second));
            // The active flag is sent as enabled.
            wrapper.setEnabled(javaMsg.active);
            baseWrapper.setFlaggedPeerPair(wrapper.build());
        }
        else
        {
            // Unlike the decoding error, this message includes the object's toString, so the
            // rejected type can be identified.
            throw new ConversionException("Unknown Java message:"+javaMessage.toString());
        }

        return baseWrapper.build();
    }


    /**
     * Checked exception used by both directions for an unknown payload or message class.
     * ProtoBufTransport turns it into a discard report through the listener.
     */
    public static final class ConversionException extends Exception
    {
        public ConversionException(String err)
        {
            super(err);
        }
    }

    /**
     * Builds a ConnectRequest field by field from an Invite, the exact inverse of the
     * ConnectRequest branch of toProtoMessage. Destinations keep their order, and an empty list
     * gives a zero-length array.
     */
    private static ConnectRequest toConnectRequest(Descriptors.Invite protoMsg)
    {
        ConnectRequest javaMsg = new ConnectRequest();
        javaMsg.requestId = protoMsg.sessionId;
        javaMsg.source = toGlobalizedNumber(protoMsg.source);
        int len = protoMsg.destinations.size();
        javaMsg.destinations = new GlobalizedNumber[len];
        for(int i = 0; i< len; i++)
        {
            javaMsg.destinations[i] = toGlobalizedNumber(protoMsg.destinations.get(i));
        }
        javaMsg.transport = protoMsg.transport;
        javaMsg.host = protoMsg.host;
        javaMsg.port = protoMsg.port;
        return javaMsg;
    }
}
