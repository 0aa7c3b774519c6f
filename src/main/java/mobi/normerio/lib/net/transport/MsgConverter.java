/*
 * Converts between the protobuf wire messages in TiklMessages and the Java message classes, in
 * both directions, using only static methods and no shared state. The pb2j dispatcher finds which
 * inner message is set and passes it to the matching pb2j helper. It then copies the envelope's
 * device type and timestamp onto the result. The j2pb dispatcher picks a j2pb helper by the Java
 * object's runtime type and wraps the result in an envelope with device type, timestamp and
 * version 0. Phone numbers in every message go through the GlobalizedNumber pair of helpers.
 * Optional fields use has-checks when decoding and -1 or null markers when encoding.
 */
package mobi.normerio.lib.net.transport;

import java.util.ArrayList;
import java.util.List;

import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.wire.control.ChatMessage;
import mobi.normerio.lib.wire.control.ChatMessageAck;
import mobi.normerio.lib.wire.control.ChatMessageServerAck;
import mobi.normerio.lib.wire.control.EndSessionS;
import mobi.normerio.lib.wire.control.EventM;
import mobi.normerio.lib.wire.control.JoinSessionAckM;
import mobi.normerio.lib.wire.control.JoinSessionS;
import mobi.normerio.lib.wire.control.KeepAliveM;
import mobi.normerio.lib.wire.control.KeepAliveResponseS;
import mobi.normerio.lib.wire.control.PairingReq;
import mobi.normerio.lib.wire.control.PairingResp;
import mobi.normerio.lib.wire.control.RegisterReqM;
import mobi.normerio.lib.wire.control.RegisterRespS;
import mobi.normerio.lib.wire.control.SessionReqM;
import mobi.normerio.lib.wire.control.SessionRespS;
import mobi.normerio.lib.wire.control.StorageReqM;
import mobi.normerio.lib.wire.control.StorageRespS;
import mobi.normerio.lib.wire.control.TiklMessage;
import mobi.normerio.lib.wire.control.TypingIndicator;
import mobi.tikl.wire.control.TiklMessages;

/**
 * Translates between ProtoBuf messages and Java Tikl messages
 *
 */
public class MsgConverter {
	
	/**
	 * Checked exception that both dispatchers throw when a message matches none of the kinds they
	 * handle; the text carries the offending message's string form.
	 */
	public static class ParsingError extends Exception {
		private static final long serialVersionUID = 1L;
		public ParsingError (String errorString) {
			super (errorString);
		}
	}

	/**
	 * Copies only the country code and phone number into a new Java value; every other helper that
	 * reads a number goes through here or repeats these two reads.
	 */
	public static GlobalizedNumber pb2jGlobalizedNumber(TiklMessages.GlobalizedNumber pbGlobalizedNumber) {
		return new GlobalizedNumber(pbGlobalizedNumber.getCountryCode(), pbGlobalizedNumber.getPhoneNumber());
	}

	/**
	 * The output length equals the repeated field's count and order is kept, so an empty list
	 * gives a zero-length array rather than null.
	 */
	public static GlobalizedNumber[] pb2jGlobalizedNumberList(TiklMessages.GlobalizedNumberList pbGlobalizedNumberList) {
		int count = pbGlobalizedNumberList.getGlobalizedNumberCount();
		GlobalizedNumber[] gnArray = new GlobalizedNumber[count];
		for (int i = 0; i < count; i++) {
			gnArray[i] = pb2jGlobalizedNumber(pbGlobalizedNumberList.getGlobalizedNumber(i));
		}
		return gnArray;
	}
	
	/**
	 * Same conversion as above but from a plain List, used by session request decoding; for
	 * example, a two-entry list gives a two-entry array in the same order.
	 */
	public static GlobalizedNumber[] pb2jGlobalizedNumberArray(List<TiklMessages.GlobalizedNumber>  globalizedDestinationsList) {
        GlobalizedNumber[] result = new GlobalizedNumber[globalizedDestinationsList.size()];
        for (int i = 0; i < globalizedDestinationsList.size(); ++i) {
        	result[i] = pb2jGlobalizedNumber(globalizedDestinationsList.get(i));
        }
        return result;
	}
	
	/**
	 * Reads the public countryCode_ and phoneNumber_ fields directly, so a null argument fails
	 * with NullPointerException before any builder call.
	 */
	public static TiklMessages.GlobalizedNumber j2pbGlobalizedNumber(GlobalizedNumber javaGlobalizedNumber) {
		TiklMessages.GlobalizedNumber.Builder gnBuilder = TiklMessages.GlobalizedNumber.newBuilder();
		gnBuilder.setCountryCode(javaGlobalizedNumber.countryCode_);
		gnBuilder.setPhoneNumber(javaGlobalizedNumber.phoneNumber_);
		TiklMessages.GlobalizedNumber pbNumber = gnBuilder.build();
		return pbNumber;
	}

	/**
	 * Entries are added in array order, so index i of the input becomes element i of the repeated
	 * field.
	 */
	public static TiklMessages.GlobalizedNumberList j2pbGlobalizedNumberList(GlobalizedNumber[] javaGlobalizedNumbers) {
		TiklMessages.GlobalizedNumberList.Builder gnlBuilder = TiklMessages.GlobalizedNumberList.newBuilder();
		for(GlobalizedNumber gn : javaGlobalizedNumbers) {
			gnlBuilder.addGlobalizedNumber(j2pbGlobalizedNumber(gn));
		}
		TiklMessages.GlobalizedNumberList pbArray = gnlBuilder.build();
		return pbArray;
	}

	/**
	 * Decodes an envelope into its Java message and throws ParsingError if no known inner message
	 * is present.
	 */
	public static TiklMessage pb2j(TiklMessages.TiklMessage protoBufMsg) throws ParsingError {
		TiklMessage javaMsg = null;
		// Presence is tested in this fixed order and the first set field decides the result; any
		// later set field is ignored.
		if (protoBufMsg.hasChatMessage()) {
			javaMsg = pb2jChatMessage(protoBufMsg.getChatMessage());
		} else if (protoBufMsg.hasChatMessageAck()) {
			javaMsg = pb2jChatMessageAck(protoBufMsg.getChatMessageAck());
		} else if (protoBufMsg.hasChatMessageServerAck()) {
			javaMsg = pb2jChatMessageServerAck(protoBufMsg.getChatMessageServerAck());
		} else if (protoBufMsg.hasTypingIndicator()) {
			javaMsg = pb2jTypingIndicator(protoBufMsg.getTypingIndicator());
		} else if (protoBufMsg.hasStorageReqM()) {
			javaMsg = pb2jStorageReqM(protoBufMsg.getStorageReqM());
		} else if (protoBufMsg.hasStorageRespS()) {
			javaMsg = pb2jStorageRespS(protoBufMsg.getStorageRespS());
		} else if (protoBufMsg.hasKeepAliveReqM()) {
			javaMsg = pb2jKeepAliveM(protoBufMsg.getKeepAliveReqM());
		} else if (protoBufMsg.hasKeepAliveRespS()) {
			javaMsg = pb2jKeepAliveRespS(protoBufMsg.getKeepAliveRespS());
		} else if (protoBufMsg.hasSessionReqM()) {
			javaMsg = pb2jSessionReqM(protoBufMsg.getSessionReqM());
		} else if (protoBufMsg.hasSessionRespS()) {
			javaMsg = pb2jSessionRespS(protoBufMsg.getSessionRespS());
		} else if (protoBufMsg.hasJoinSessionS()) {
			javaMsg = pb2jJoinSessionS(protoBufMsg.getJoinSessionS());
		} else if (protoBufMsg.hasJoinSessionAckM()) {
			javaMsg = pb2jJoinSessionAckM(protoBufMsg.getJoinSessionAckM());
		} else if (protoBufMsg.hasEndSessionS()) {
			javaMsg = pb2jEndSessionS(protoBufMsg.getEndSessionS());
		} else if (protoBufMsg.hasRegisterReqM()) {
			javaMsg = pb2jRegisterReqM(protoBufMsg.getRegisterReqM());
		} else if (protoBufMsg.hasRegisterRespS()) {
			javaMsg = pb2jRegisterRespS(protoBufMsg.getRegisterRespS());
		} else if (protoBufMsg.hasEventM()) {
			javaMsg = pb2jEventM(protoBufMsg.getEventM());
		} else if (protoBufMsg.hasPairingReq()) {
			javaMsg = pb2jPairingReq(protoBufMsg.getPairingReq());
		} else if (protoBufMsg.hasPairingResp()) {
			javaMsg = pb2jPairingResp(protoBufMsg.getPairingResp());
		} else {
			// Reached when none of the 17 inner messages is set, so an empty envelope also ends up
			// here.
			throw new ParsingError("Unknown ProtoBuf message:" + protoBufMsg.toString());
		}
		
        // Envelope fields are copied here because the per-type helpers see only the inner message;
        // javaMsg cannot be null at this point since every branch above either assigns a newly
        // built object or throws.
        javaMsg.deviceType = protoBufMsg.getDeviceType();
        javaMsg.timeStamp = protoBufMsg.getTimeStamp();
        
        return (javaMsg);
	}
		

	/**
	 * Encodes a Java message into an envelope, choosing the inner field by runtime type.
	 */
	public static TiklMessages.TiklMessage j2pb(TiklMessage javaMsg) throws ParsingError {
		
		// Version is always written as 0, and pb2j never reads it back.
		TiklMessages.TiklMessage.Builder builder = TiklMessages.TiklMessage.newBuilder()
			.setDeviceType(javaMsg.deviceType)
			.setTimeStamp(javaMsg.timeStamp)
			.setVersion(0);
		
		// The first matching instanceof wins, so if one of these classes extended another listed
		// later, its objects would be encoded as the earlier type.
		if (javaMsg instanceof ChatMessage) {
			ChatMessage javaChatMessage = (ChatMessage)javaMsg;
			builder.setChatMessage(j2pbChatMessage(javaChatMessage));
		} else if (javaMsg instanceof ChatMessageAck) {
			ChatMessageAck javaChatMessageAck = (ChatMessageAck)javaMsg;
			builder.setChatMessageAck(j2pbChatMessageAck(javaChatMessageAck));
		} else if (javaMsg instanceof ChatMessageServerAck) {
			ChatMessageServerAck javaChatMessageServerAck = (ChatMessageServerAck)javaMsg;
			builder.setChatMessageServerAck(j2pbChatMessageServerAck(javaChatMessageServerAck));
		} else if (javaMsg instanceof TypingIndicator) {
			TypingIndicator javaTypingIndicator = (TypingIndicator)javaMsg;
			builder.setTypingIndicator(j2pbTypingIndicator(javaTypingIndicator));
		} else if (javaMsg instanceof StorageReqM) {
			StorageReqM javaStorageReqM = (StorageReqM)javaMsg;
			builder.setStorageReqM(j2pbStorageReqM(javaStorageReqM));
		} else if (javaMsg instanceof StorageRespS) {
			StorageRespS javaStorageResp = (StorageRespS)javaMsg;
			builder.setStorageRespS(j2pbStorageRespS(javaStorageResp));
		} else if (javaMsg instanceof KeepAliveM) {
			KeepAliveM javaKaM = (KeepAliveM)javaMsg;
			builder.setKeepAliveReqM(j2pbKeepAliveM(javaKaM));
		} else if (javaMsg instanceof KeepAliveResponseS) {
			KeepAliveResponseS javaKeepAlive = (KeepAliveResponseS)javaMsg;
			builder.setKeepAliveRespS(j2pbKeepAliveResponseS(javaKeepAlive));
		} else if (javaMsg instanceof SessionReqM) {
			SessionReqM javaSessionReqM = (SessionReqM)javaMsg;
			builder.setSessionReqM(j2pbSessionReqM(javaSessionReqM));
		} else if (javaMsg instanceof SessionRespS) {
			SessionRespS javaResp = (SessionRespS)javaMsg;
			builder.setSessionRespS(j2pbSessionRespS(javaResp));
		} else if (javaMsg instanceof JoinSessionS) {
			JoinSessionS javaJoin = (JoinSessionS)javaMsg;
			builder.setJoinSessionS(j2pbJoinSessionS(javaJoin));
		} else if (javaMsg instanceof JoinSessionAckM) {
			JoinSessionAckM javaJoinAck = (JoinSessionAckM)javaMsg;
			builder.setJoinSessionAckM(j2pbJoinSessionAckM(javaJoinAck));
		} else if (javaMsg instanceof EndSessionS) {
			EndSessionS javaEnd = (EndSessionS)javaMsg;
			builder.setEndSessionS(j2pbEndSessionS(javaEnd));
		} else if (javaMsg instanceof RegisterReqM) {
			RegisterReqM javaRegisterReqM = (RegisterReqM)javaMsg;
			builder.setRegisterReqM(j2pbRegisterReqM(javaRegisterReqM));
		} else if (javaMsg instanceof RegisterRespS) {
			RegisterRespS javaResp = (RegisterRespS)javaMsg;
			builder.setRegisterRespS(j2pbRegisterRespS(javaResp));
		} else if (javaMsg instanceof EventM) {
			EventM javaEventM = (EventM)javaMsg;
			builder.setEventM(j2pbEventM(javaEventM));
		} else if (javaMsg instanceof PairingReq) {
			PairingReq javaPairingReq = (PairingReq)javaMsg;
			builder.setPairingReq(j2pbPairingReq(javaPairingReq));
		} else if (javaMsg instanceof PairingResp) {
			PairingResp javaPairingResp = (PairingResp)javaMsg;
			builder.setPairingResp(j2pbPairingResp(javaPairingResp));
		} else {
			// Reached for any TiklMessage subtype not listed above; nothing is partly built for
			// the caller because the builder is dropped.
			throw new ParsingError("Unknown Java message:" + javaMsg.toString());
		}
		
		return(builder.build());
	}

	/**
	 * Public so a pairing request can be decoded without the envelope; requester and requestee
	 * both go through the number helper.
	 */
	public static TiklMessage pb2jPairingReq(
			TiklMessages.PairingReq pbPairingReq) {
		return new PairingReq(pb2jGlobalizedNumber(pbPairingReq.getRequester()), pb2jGlobalizedNumber(pbPairingReq.getRequestee()));
	}
	/**
	 * Like the request but also carries the ok flag from the wire.
	 */
	public static TiklMessage pb2jPairingResp(
			TiklMessages.PairingResp pbPairingResp) {
		return new PairingResp(pb2jGlobalizedNumber(pbPairingResp.getRequester()), pb2jGlobalizedNumber(pbPairingResp.getRequestee()), pbPairingResp.getOk());
	}
	
	/**
	 * Mirrors pb2jPairingReq; both numbers must be non-null since j2pbGlobalizedNumber
	 * dereferences them.
	 */
	private static TiklMessages.PairingReq j2pbPairingReq(PairingReq javaPairingReq) {
		TiklMessages.PairingReq.Builder builder = TiklMessages.PairingReq.newBuilder();
		builder.setRequester(j2pbGlobalizedNumber(javaPairingReq.requester));
		builder.setRequestee(j2pbGlobalizedNumber(javaPairingReq.requestee));
		TiklMessages.PairingReq pbPairingReq = builder.build();
		return pbPairingReq;
	}
	private static TiklMessages.PairingResp j2pbPairingResp(PairingResp javaPairingResp) {
		TiklMessages.PairingResp.Builder builder = TiklMessages.PairingResp.newBuilder();
		builder.setRequester(j2pbGlobalizedNumber(javaPairingResp.requester));
		builder.setRequestee(j2pbGlobalizedNumber(javaPairingResp.requestee));
		builder.setOk(javaPairingResp.ok);
		TiklMessages.PairingResp pbPairingResp = builder.build();
		return pbPairingResp;
	}
	/**
	 * Copies type, value and string; no presence checks, so absent wire fields arrive as protobuf
	 * defaults.
	 */
	private static TiklMessage pb2jEventM(
			TiklMessages.EventM eventM) {
		return new EventM(eventM.getEventType(), eventM.getEventValue(), eventM.getEventString());
	}
	/**
	 * The event string is set without a null check, unlike the guarded strings in other encoders.
	 */
	private static TiklMessages.EventM j2pbEventM(EventM javaEventM) {
		TiklMessages.EventM.Builder builder = TiklMessages.EventM.newBuilder();
		builder.setEventType(javaEventM.getEventType());
		builder.setEventValue(javaEventM.getEventValue());
		builder.setEventString(javaEventM.getEventString());
		TiklMessages.EventM pbEventM = builder.build();
		return pbEventM;
	}
	/**
	 * Only the client id and URL count travel in a storage request.
	 */
	private static StorageReqM pb2jStorageReqM (TiklMessages.StorageReqM pbStorageReqM) {
		return new StorageReqM(pbStorageReqM.getClientId(), pbStorageReqM.getUrlCount());
	}

	/**
	 * Reads the field spelled clietId on the Java side and writes it as the client id.
	 */
	private static TiklMessages.StorageReqM j2pbStorageReqM(StorageReqM javaStorageReqM) {
		TiklMessages.StorageReqM.Builder builder = TiklMessages.StorageReqM.newBuilder();
		builder.setClientId(javaStorageReqM.clietId);
		builder.setUrlCount(javaStorageReqM.urlCount);
		return builder.build();
	}
	
	/**
	 * Each wire UrlPair becomes a Java UrlPair of get, put and browser-get URLs, in wire order;
	 * the list is presized to the exact count.
	 */
	public static StorageRespS pb2jStorageRespS (TiklMessages.StorageRespS pbStorageResp) {
		
		List<TiklMessages.UrlPair> pbUrlPairList = pbStorageResp.getUrlPairsList();
		ArrayList<StorageRespS.UrlPair> javaUrlPairList = new ArrayList<StorageRespS.UrlPair>(pbUrlPairList.size());
		for (int i = 0; i < pbUrlPairList.size(); ++i) {
			TiklMessages.UrlPair urlPair = pbUrlPairList.get(i);
			javaUrlPairList.add(new StorageRespS.UrlPair(urlPair.getGetUrl(), urlPair.getPutUrl(), urlPair.getBrowserGetUrl()));
		}
		
		// The S3 RRS flag sits beside the list, so a response with no pairs still carries it.
		return new StorageRespS(javaUrlPairList, pbStorageResp.getUseS3Rrs());
	}

	private static TiklMessages.StorageRespS j2pbStorageRespS(StorageRespS javaStorageResp) {

		TiklMessages.StorageRespS.Builder storageRespBuilder = TiklMessages.StorageRespS.newBuilder();
		
		// One wire UrlPair is built and added per Java pair, keeping list order so index i matches
		// on both sides.
		for (StorageRespS.UrlPair up : javaStorageResp.urlPairList) {
			TiklMessages.UrlPair.Builder urlPairBuilder = TiklMessages.UrlPair.newBuilder()
				.setGetUrl(up.getUrl)
				.setPutUrl(up.putUrl)
				.setBrowserGetUrl(up.browserGetUrl);
			
			storageRespBuilder.addUrlPairs(urlPairBuilder.build());
		}

		storageRespBuilder.setUseS3Rrs(javaStorageResp.useS3Rrs);

		return storageRespBuilder.build();
	}

	/**
	 * Copies message id, sender and recipient; the two numbers are read without presence checks.
	 */
	public static ChatMessageAck pb2jChatMessageAck(TiklMessages.ChatMessageAck pbChatMessageAck) {
		
		ChatMessageAck chatMsgAck = new ChatMessageAck();
		chatMsgAck.msgId = pbChatMessageAck.getMsgId();
		chatMsgAck.from = pb2jGlobalizedNumber(pbChatMessageAck.getFrom());
		chatMsgAck.to = pb2jGlobalizedNumber(pbChatMessageAck.getTo());
		
		return chatMsgAck;
	}
	
	private static TiklMessages.ChatMessageAck j2pbChatMessageAck(ChatMessageAck javaChatMessageAck) {

		TiklMessages.ChatMessageAck.Builder chatMsgAckBuilder = TiklMessages.ChatMessageAck.newBuilder();
		chatMsgAckBuilder.setMsgId(javaChatMessageAck.msgId);
		chatMsgAckBuilder.setFrom(j2pbGlobalizedNumber(javaChatMessageAck.from));
		chatMsgAckBuilder.setTo(j2pbGlobalizedNumber(javaChatMessageAck.to));

		return chatMsgAckBuilder.build();
	}
	
	/**
	 * A server ack carries only the message id.
	 */
	private static TiklMessage pb2jChatMessageServerAck (TiklMessages.ChatMessageServerAck pbChatMessageAck) {
		
		ChatMessageServerAck chatMsgServerAck = new ChatMessageServerAck(pbChatMessageAck.getMsgId());
		return chatMsgServerAck;
	}
	
	private static TiklMessages.ChatMessageServerAck j2pbChatMessageServerAck(ChatMessageServerAck javaChatMessageServerAck) {

		TiklMessages.ChatMessageServerAck.Builder chatMsgServerAckBuilder = TiklMessages.ChatMessageServerAck.newBuilder();
		chatMsgServerAckBuilder.setMsgId(javaChatMessageServerAck.msgId);

		return chatMsgServerAckBuilder.build();
	}
	
	/**
	 * The recipient array is sized from the repeated count, so a wire message with no recipients
	 * gives an empty array, not null.
	 */
	private static TiklMessage pb2jTypingIndicator(TiklMessages.TypingIndicator pbTypingIndicator) {
		
		GlobalizedNumber from = pb2jGlobalizedNumber(pbTypingIndicator.getFrom());
		
		int toCount = pbTypingIndicator.getToCount();
		GlobalizedNumber[] to = new GlobalizedNumber[toCount];
		for (int i = 0; i < toCount; ++i) {
			to[i] = pb2jGlobalizedNumber(pbTypingIndicator.getTo(i));
		}
		
		return new TypingIndicator(from, to);
	}
	
	/**
	 * Recipients are added in array order; the Java to array must be non-null for the loop.
	 */
	private static TiklMessages.TypingIndicator j2pbTypingIndicator(TypingIndicator javaTypingIndicator) {

		TiklMessages.TypingIndicator.Builder chatMsgBuilder = TiklMessages.TypingIndicator.newBuilder();
		chatMsgBuilder.setFrom(j2pbGlobalizedNumber(javaTypingIndicator.from));
		for (GlobalizedNumber dest : javaTypingIndicator.to) {
			chatMsgBuilder.addTo(j2pbGlobalizedNumber(dest));
		}

		return chatMsgBuilder.build();
	}
	
	/**
	 * Decodes a chat message; message id, sender, recipients and text are always read, and every
	 * other field is copied only when present.
	 */
	public static ChatMessage pb2jChatMessage (TiklMessages.ChatMessage pbChatMessage) {
		
		ChatMessage chatMsg = new ChatMessage();
		chatMsg.msgId = pbChatMessage.getMsgId();
		chatMsg.from = pb2jGlobalizedNumber(pbChatMessage.getFrom());
		int toCount = pbChatMessage.getToCount();
		chatMsg.to = new GlobalizedNumber[toCount];
		for (int i = 0; i < toCount; ++i) {
			chatMsg.to[i] = pb2jGlobalizedNumber(pbChatMessage.getTo(i));
		}
		chatMsg.message = pbChatMessage.getMessage();
		
		// Absent optional fields keep whatever value new ChatMessage() gives them; for a decode
		// and re-encode to leave them unset, those values must be the -1 or null markers
		// j2pbChatMessage skips.
		if (pbChatMessage.hasMediaType()) {
			chatMsg.mediaType = pbChatMessage.getMediaType();
		}
		if (pbChatMessage.hasUrl()) {
			chatMsg.url = pbChatMessage.getUrl();
		}
		if (pbChatMessage.hasPreviewUrl()) {
			chatMsg.previewUrl = pbChatMessage.getPreviewUrl();
		}
		if (pbChatMessage.hasBrowserUrl()) {
			chatMsg.browserUrl = pbChatMessage.getBrowserUrl();
		}
		if (pbChatMessage.hasBrowserPreviewUrl()) {
			chatMsg.browserPreviewUrl = pbChatMessage.getBrowserPreviewUrl();
		}
		if (pbChatMessage.hasLength()) {
			chatMsg.length = pbChatMessage.getLength();
		}
		if (pbChatMessage.hasPreviewSize()) {
			chatMsg.previewSize = pbChatMessage.getPreviewSize();
		}
		if (pbChatMessage.hasAttachmentSize()) {
			chatMsg.attachmentSize = pbChatMessage.getAttachmentSize();
		}
		if (pbChatMessage.hasPreviewExt()) {
			chatMsg.previewExt = pbChatMessage.getPreviewExt();
		}
		if (pbChatMessage.hasAttachmentExt()) {
			chatMsg.attachmentExt = pbChatMessage.getAttachmentExt();
		}
		// A location is copied only as a whole, with both latitude and longitude taken from the
		// nested message.
		if(pbChatMessage.hasLocation()) {
			TiklMessages.Location location = pbChatMessage.getLocation();
			chatMsg.location = new ChatMessage.Location(location.getLatitude() , location.getLongitude());
		}
		if (pbChatMessage.hasLiveAvatarUrl()) {
			chatMsg.liveAvatarUrl = pbChatMessage.getLiveAvatarUrl();
		}
		if (pbChatMessage.hasSpecialFlag()) {
			chatMsg.specialFlag = pbChatMessage.getSpecialFlag();
		}
		// Resend is guarded here even though j2pbChatMessage always writes it, so messages from
		// that encoder always have it present.
		if (pbChatMessage.hasResend()) {
			chatMsg.resend = pbChatMessage.getResend();
		}

		return chatMsg;
	}
	
	/**
	 * Encodes a chat message; id, sender, recipients and text are written unconditionally, so
	 * from, to and message must be non-null.
	 */
	private static TiklMessages.ChatMessage j2pbChatMessage (ChatMessage javaChatMessage) {

		TiklMessages.ChatMessage.Builder chatMsgBuilder = TiklMessages.ChatMessage.newBuilder();
		chatMsgBuilder.setMsgId(javaChatMessage.msgId);
		chatMsgBuilder.setFrom(j2pbGlobalizedNumber(javaChatMessage.from));
		for (GlobalizedNumber dest : javaChatMessage.to) {
			chatMsgBuilder.addTo(j2pbGlobalizedNumber(dest));
		}
	
		chatMsgBuilder.setMessage(javaChatMessage.message);
	
		// Optional fields: -1 or null means not set
		if (javaChatMessage.mediaType != -1) {
			chatMsgBuilder.setMediaType(javaChatMessage.mediaType);	
		}
		if (javaChatMessage.url != null) {
			chatMsgBuilder.setUrl(javaChatMessage.url);
		}
		if (javaChatMessage.previewUrl != null) {
			chatMsgBuilder.setPreviewUrl(javaChatMessage.previewUrl);
		}
		if (javaChatMessage.browserUrl != null) {
			chatMsgBuilder.setBrowserUrl(javaChatMessage.browserUrl);
		}
		if (javaChatMessage.browserPreviewUrl != null) {
			chatMsgBuilder.setBrowserPreviewUrl(javaChatMessage.browserPreviewUrl);
		}
		if (javaChatMessage.length != -1) {
			chatMsgBuilder.setLength(javaChatMessage.length);
		}
		if (javaChatMessage.previewSize != -1) {
			chatMsgBuilder.setPreviewSize(javaChatMessage.previewSize);
		}
		if (javaChatMessage.attachmentSize != -1) {
			chatMsgBuilder.setAttachmentSize(javaChatMessage.attachmentSize);
		}
		if (javaChatMessage.previewExt != null) {
			chatMsgBuilder.setPreviewExt(javaChatMessage.previewExt);
		}
		if (javaChatMessage.attachmentExt != null) {
			chatMsgBuilder.setAttachmentExt(javaChatMessage.attachmentExt);
		}
		// Latitude and longitude are written together into one nested Location, matching how the
		// decoder reads them back.
		if (javaChatMessage.location != null) {
			TiklMessages.Location.Builder locBuilder = TiklMessages.Location.newBuilder();
			locBuilder.setLatitude(javaChatMessage.location.latitude);
			locBuilder.setLongitude(javaChatMessage.location.longitude);
			chatMsgBuilder.setLocation(locBuilder.build());
		}
		if (javaChatMessage.liveAvatarUrl != null) {
			chatMsgBuilder.setLiveAvatarUrl(javaChatMessage.liveAvatarUrl);
		}
		if (javaChatMessage.specialFlag != -1) {
			chatMsgBuilder.setSpecialFlag(javaChatMessage.specialFlag);
		}
		// Written with no marker check, so every encoded chat message reports resend as present.
		chatMsgBuilder.setResend(javaChatMessage.resend);

		return chatMsgBuilder.build();
	}
	
	/**
	 * The wire device id is stored in androidId, and the number is built inline with the same two
	 * reads as pb2jGlobalizedNumber; the magic number is not read.
	 */
	private static RegisterReqM pb2jRegisterReqM (TiklMessages.RegisterReqM pbReg) {
		TiklMessages.GlobalizedNumber myNumber = pbReg.getMyNumber();
		RegisterReqM reg = new RegisterReqM();
		reg.myNumber = new GlobalizedNumber(myNumber.getCountryCode(), myNumber.getPhoneNumber());
		reg.androidId = pbReg.getDeviceId();
		reg.deviceManufacturer = pbReg.getDeviceManufacturer();
		reg.deviceModel = pbReg.getDeviceModel();
		reg.deviceProduct = pbReg.getDeviceProduct();
		reg.deviceBuildId = pbReg.getDeviceBuildId();
		reg.deviceBrand = pbReg.getDeviceBrand();
		reg.clientVersion = pbReg.getClientVersion();
		reg.pushToken = pbReg.getPushToken();
		reg.c2dmRegistrationId = pbReg.getC2DmRegistrationId();
		return (reg);
	}
	
	private static TiklMessages.RegisterReqM j2pbRegisterReqM(RegisterReqM javaRegisterReqM) {

		TiklMessages.RegisterReqM.Builder registerReqBuilder = TiklMessages.RegisterReqM.newBuilder();
		// The magic number is always 0 on encode.
		registerReqBuilder.setMagicNumber(0);
		registerReqBuilder.setMyNumber(j2pbGlobalizedNumber(javaRegisterReqM.myNumber));
		// These device strings are set unconditionally and so must be non-null; only the push
		// token and C2DM id below are optional.
		registerReqBuilder.setDeviceId(javaRegisterReqM.androidId);
		registerReqBuilder.setDeviceManufacturer(javaRegisterReqM.deviceManufacturer);
		registerReqBuilder.setDeviceModel(javaRegisterReqM.deviceModel);
		registerReqBuilder.setDeviceProduct(javaRegisterReqM.deviceProduct);
		registerReqBuilder.setDeviceBuildId(javaRegisterReqM.deviceBuildId);
		registerReqBuilder.setDeviceBrand(javaRegisterReqM.deviceBrand);
		registerReqBuilder.setClientVersion(javaRegisterReqM.clientVersion);

		// Push token and C2DM id are written only when non-null, leaving the wire fields absent
		// otherwise.
		if (javaRegisterReqM.pushToken != null) {
			registerReqBuilder.setPushToken(javaRegisterReqM.pushToken);
		}
	
		if (javaRegisterReqM.c2dmRegistrationId != null) {
			registerReqBuilder.setC2DmRegistrationId(javaRegisterReqM.c2dmRegistrationId);
		}

		TiklMessages.RegisterReqM pbRegisterReqM = registerReqBuilder.build();
		return pbRegisterReqM;
	}

	/**
	 * Reads ok and the temp number; an absent temp number decodes as the protobuf default, not
	 * null.
	 */
	private static RegisterRespS pb2jRegisterRespS (TiklMessages.RegisterRespS pbResp) {
		RegisterRespS resp = new RegisterRespS();
		resp.ok = pbResp.getOk();
		resp.tempNumber = pbResp.getTempNumber();
		return (resp);
	}
	
	private static TiklMessages.RegisterRespS j2pbRegisterRespS(RegisterRespS javaResp) {
	
		TiklMessages.RegisterRespS.Builder builder = TiklMessages.RegisterRespS.newBuilder();
		builder.setOk(javaResp.ok);
		// The temp number is optional on encode; a null leaves it unset.
		if (javaResp.tempNumber != null) {
			builder.setTempNumber(javaResp.tempNumber);
		}
		TiklMessages.RegisterRespS pbResp = builder.build();
	
		return pbResp;
	}
	
	/**
	 * Copies liveness, session, process and counter fields one by one; the field spelled
	 * adSucceessCount is used as it stands on both sides.
	 */
	private static KeepAliveM pb2jKeepAliveM(TiklMessages.KeepAliveReqM pbKeepAliveReq) {

		KeepAliveM ka = new KeepAliveM();
		ka.alive = pbKeepAliveReq.getAlive();
		ka.totalSRtimeouts = pbKeepAliveReq.getTotalSRtimeouts();
		ka.invitesSent = pbKeepAliveReq.getInvitesSent();
		ka.sessId = pbKeepAliveReq.getSessId();
		ka.procId = pbKeepAliveReq.getProcId();
		
		ka.adRequestCount = pbKeepAliveReq.getAdRequestCount();
        ka.adSucceessCount = pbKeepAliveReq.getAdSucceessCount();
        ka.adFailureCount = pbKeepAliveReq.getAdFailureCount();
        ka.adDisplayCount = pbKeepAliveReq.getAdDisplayCount();
        ka.adClickCount = pbKeepAliveReq.getAdClickCount();
		
		return ka;
	}
	
	private static TiklMessages.KeepAliveReqM j2pbKeepAliveM(KeepAliveM javaKaM) {

		TiklMessages.KeepAliveReqM.Builder kaBuilder = TiklMessages.KeepAliveReqM.newBuilder();
		
		// Each setter fills an independent builder field, so the order of these calls has no
		// effect on the result.
		kaBuilder.setAdClickCount(javaKaM.adClickCount);
		kaBuilder.setAdDisplayCount(javaKaM.adDisplayCount);
		kaBuilder.setAdFailureCount(javaKaM.adFailureCount);
		kaBuilder.setAdRequestCount(javaKaM.adRequestCount);
		kaBuilder.setAdSucceessCount(javaKaM.adSucceessCount);
		kaBuilder.setAlive(javaKaM.alive);
		kaBuilder.setInvitesSent(javaKaM.invitesSent);
		kaBuilder.setProcId(javaKaM.procId);
		kaBuilder.setSessId(javaKaM.sessId);
		kaBuilder.setTotalSRtimeouts(javaKaM.totalSRtimeouts);
		
		TiklMessages.KeepAliveReqM pbKaM = kaBuilder.build();
		return pbKaM;
	}	
	
	/**
	 * The wire DisplayTopAd field maps to the Java topAdVisible field, while the bottom-ad flag
	 * keeps the same name on both sides.
	 */
	private static KeepAliveResponseS pb2jKeepAliveRespS(TiklMessages.KeepAliveRespS pbKeepAliveResp) {
		KeepAliveResponseS kaResp = new KeepAliveResponseS();
		kaResp.alive = pbKeepAliveResp.getAlive();
		kaResp.seq = pbKeepAliveResp.getSeq();
		kaResp.topAdVisible = pbKeepAliveResp.getDisplayTopAd();
		kaResp.displayBottomAd = pbKeepAliveResp.getDisplayBottomAd();
		return kaResp;
	}
	
	/**
	 * Mirrors the decoder field for field, including the topAdVisible to DisplayTopAd mapping.
	 */
	private static TiklMessages.KeepAliveRespS j2pbKeepAliveResponseS(KeepAliveResponseS javaKeepAlive) {
	
		TiklMessages.KeepAliveRespS.Builder kaBuilder = TiklMessages.KeepAliveRespS.newBuilder();
		
		kaBuilder.setAlive(javaKeepAlive.alive);
		kaBuilder.setSeq(javaKeepAlive.seq);
		kaBuilder.setDisplayTopAd(javaKeepAlive.topAdVisible);
		kaBuilder.setDisplayBottomAd(javaKeepAlive.displayBottomAd);
		
		TiklMessages.KeepAliveRespS pbKeepAlive = kaBuilder.build();
		return pbKeepAlive;
	}	
	
	/**
	 * Picks the destination form by content: globalized numbers when at least one is present,
	 * otherwise the plain string list.
	 */
	private static SessionReqM pb2jSessionReqM (TiklMessages.SessionReqM pbReq) {
		TiklMessages.GlobalizedNumber sourceNumber = pbReq.getSource();
		GlobalizedNumber source = new GlobalizedNumber(sourceNumber.getCountryCode(), sourceNumber.getPhoneNumber());
		SessionReqM javaSessionReqM;
        
        // For example, two globalized destinations take this branch; zero take the else branch,
        // even if the strings list is also empty.
        if (pbReq.getGlobalizedDestinationsCount() > 0) {
        	GlobalizedNumber[] gdest = pb2jGlobalizedNumberArray(pbReq.getGlobalizedDestinationsList());
        	javaSessionReqM = new SessionReqM(source, gdest);
        } else {
        	// The array is presized to the exact count, so toArray fills this same array in place.
        	String[] destinations = new String[pbReq.getDestinationsCount()];
        	pbReq.getDestinationsList().toArray(destinations);
        	javaSessionReqM = new SessionReqM(source, destinations);
        }
        return javaSessionReqM;
	}
	
	/**
	 * Writes globalized destinations when the Java array is non-null, otherwise the string Group
	 * list; only one form is ever written.
	 */
	private static TiklMessages.SessionReqM j2pbSessionReqM(SessionReqM javaSessionReqM) {

		TiklMessages.SessionReqM.Builder sessionReqBuilder = TiklMessages.SessionReqM.newBuilder();
		sessionReqBuilder.setSource(j2pbGlobalizedNumber(javaSessionReqM.Source));
		// A non-null but empty array writes no destinations, so decoding it goes through the
		// string branch with zero destinations.
		if (javaSessionReqM.globalizedDestinations != null) {
			for (GlobalizedNumber dest : javaSessionReqM.globalizedDestinations) {
				sessionReqBuilder.addGlobalizedDestinations(j2pbGlobalizedNumber(dest));
			}
		} else {
			for (String dest : javaSessionReqM.Group) {
				sessionReqBuilder.addDestinations(dest);
			}
		}
		
		TiklMessages.SessionReqM pbSessionReqM = sessionReqBuilder.build();
		
		return pbSessionReqM;
	}
	/**
	 * Reads every field whatever proceed says; fields the encoder skipped decode as protobuf
	 * defaults, and the unknown peers list comes back as an array.
	 */
	private static SessionRespS pb2jSessionRespS (TiklMessages.SessionRespS pbSessionResp) {
		SessionRespS resp = new SessionRespS();
		resp.proceed = pbSessionResp.getProceed();
		resp.sessionId = pbSessionResp.getSessionId();
		resp.UdpServer = pbSessionResp.getUdpServer();
		resp.DestPort = pbSessionResp.getDestPort();
		String[] unknownPeers = new String[pbSessionResp.getUnknownPeersCount()];
		// The returned array is the presized one filled in place, assigned straight to
		// unknownPeers.
		resp.unknownPeers = pbSessionResp.getUnknownPeersList().toArray(unknownPeers);
		return (resp);
	}
	
	/**
	 * What is encoded depends on proceed: session details when true, unknown peers when false.
	 */
	private static TiklMessages.SessionRespS j2pbSessionRespS(SessionRespS javaResp) {
	
		TiklMessages.SessionRespS.Builder builder = TiklMessages.SessionRespS.newBuilder()
			.setProceed(javaResp.proceed);
		
		// When proceed is true the unknown peers are not written; when false the session id,
		// server and port are left out.
		if (javaResp.proceed) {
			builder.setSessionId(javaResp.sessionId);
			builder.setUdpServer(javaResp.UdpServer);
			builder.setDestPort(javaResp.DestPort);
		} else {
			// unknownPeers must be non-null whenever proceed is false, since it is iterated
			// directly.
			for(String unknownPeer : javaResp.unknownPeers) {
				builder.addUnknownPeers(unknownPeer);
			}
		}
				
		TiklMessages.SessionRespS pbResp = builder.build();
	
		return pbResp;
	}

	/**
	 * Reads session id, caller and callee and passes them to the constructor in that order.
	 */
	private static JoinSessionAckM pb2jJoinSessionAckM (TiklMessages.JoinSessionAckM pbJoinSession) {
		int sessionId = pbJoinSession.getSessionId();
		TiklMessages.GlobalizedNumber pbCaller = pbJoinSession.getCaller();
		TiklMessages.GlobalizedNumber pbCallee = pbJoinSession.getCallee();
		
		JoinSessionAckM join = new JoinSessionAckM(sessionId, pb2jGlobalizedNumber(pbCaller), pb2jGlobalizedNumber(pbCallee));
		return (join);
	}
	
	/**
	 * Public decoder for a session join; the group list array is sized from the repeated count,
	 * and protocol, host and port are copied without presence checks.
	 */
	public static JoinSessionS pb2jJoinSessionS (TiklMessages.JoinSessionS pbJoinSession) {

        JoinSessionS join = new JoinSessionS();
		join.sessionId = pbJoinSession.getSessionId();
		TiklMessages.GlobalizedNumber pbRequester = pbJoinSession.getRequester();
		join.requester = pb2jGlobalizedNumber(pbRequester);
		int groupListCount = pbJoinSession.getGroupListCount();
		join.groupList = new GlobalizedNumber[groupListCount];
		for (int i = 0; i < groupListCount; ++i) {
			join.groupList[i] = pb2jGlobalizedNumber(pbJoinSession.getGroupList(i));
		}
		join.connectProtocol = pbJoinSession.getConnectProtocol();
		join.serverHost = pbJoinSession.getServerHost();
		join.serverPort = pbJoinSession.getServerPort();
		return (join);
	}
	
	/**
	 * Public encoder mirroring the decoder; groupList, serverHost and requester must be non-null
	 * since they are used without checks.
	 */
	public static TiklMessages.JoinSessionS j2pbJoinSessionS(JoinSessionS javaJoin) {

		TiklMessages.JoinSessionS.Builder jsBuilder = TiklMessages.JoinSessionS.newBuilder();
		jsBuilder.setSessionId(javaJoin.sessionId);
		jsBuilder.setRequester(j2pbGlobalizedNumber(javaJoin.requester));
		for (GlobalizedNumber dest : javaJoin.groupList) {
			jsBuilder.addGroupList(j2pbGlobalizedNumber(dest));
		}
		jsBuilder.setConnectProtocol(javaJoin.connectProtocol);
		jsBuilder.setServerHost(javaJoin.serverHost);
		jsBuilder.setServerPort(javaJoin.serverPort);

		TiklMessages.JoinSessionS pbJoin = jsBuilder.build();
		return pbJoin;
	}
	
	/**
	 * Writes session id, caller and callee; both numbers are dereferenced by the number helper.
	 */
	private static TiklMessages.JoinSessionAckM j2pbJoinSessionAckM(JoinSessionAckM javaJoinAck) {

		TiklMessages.JoinSessionAckM.Builder jsBuilder = TiklMessages.JoinSessionAckM.newBuilder();
		jsBuilder.setSessionId(javaJoinAck.sessionId);
		jsBuilder.setCaller(j2pbGlobalizedNumber(javaJoinAck.caller));
		jsBuilder.setCallee(j2pbGlobalizedNumber(javaJoinAck.callee));

		TiklMessages.JoinSessionAckM pbJoin = jsBuilder.build();
		return pbJoin;
	}

	/**
	 * An end-session message carries only the session id.
	 */
	private static TiklMessage pb2jEndSessionS (TiklMessages.EndSessionS pbEndSessionS) {

		return new EndSessionS(pbEndSessionS.getSessionId());
	}
	
	/**
	 * Reads the id through getSessionId, unlike most encoders here, which read public fields
	 * directly.
	 */
	private static TiklMessages.EndSessionS j2pbEndSessionS(EndSessionS javaEnd) {

		TiklMessages.EndSessionS.Builder esBuilder = TiklMessages.EndSessionS.newBuilder();
		esBuilder.setSessionId(javaEnd.getSessionId());

		TiklMessages.EndSessionS pbJoin = esBuilder.build();
		return pbJoin;
	}

}
