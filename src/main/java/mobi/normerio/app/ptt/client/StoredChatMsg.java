/*
 * Extends a chat message with delivery tracking for each recipient, kept in an acks array indexed
 * in parallel with the to array. processAck marks recipients delivered as their acks arrive.
 * processAckTimeOut turns the ones still pending into lost and triggers a resend. getMessageStatus
 * folds these states into one value, and getStatusForDisplay turns them into one label per
 * recipient. The transient player and transfer flags are left out of Java serialization, while the
 * read flag and file paths are kept.
 */
package mobi.normerio.app.ptt.client;

import mobi.normerio.lib.im.ChatAudioPlayer;
import mobi.normerio.lib.im.ChatMediaOpener;
import mobi.normerio.lib.phone.GlobalizedNumber;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.wire.control.ChatMessage;

public class StoredChatMsg extends ChatMessage
{
	private static final long serialVersionUID = 1L;
	private static final String TAG = StoredChatMsg.class.getSimpleName();
	/**
	 * Slot x holds the delivery state for to[x] as a TiklChat MESSAGE_ constant.
	 */
	int[] acks;
	public boolean unread;
	public transient ChatMediaOpener imagePlayer;
	public transient ChatAudioPlayer voicePlayer;
	public transient boolean downloadPreviewOrVoice = false;
	public transient boolean downloadingAttachment = false;
	public transient boolean uploadingPreview = false;
	public String previewPath = null;
	public String attachMentPath = null;
	
	public void processAck(GlobalizedNumber sender)	{
		long roundTrip = System.currentTimeMillis() - timeStamp;
		String sTmp = "Processing Ack msgid: " + msgId + " from: " + sender.toString() + " Roundtrip: " + roundTrip;
		
		for(int x=0;x<to.length;x++) {
			GlobalizedNumber n = to[x];			
			sTmp = "Checking if number is acked: " + n;
			// Every slot whose number equals the sender is marked, so a number listed twice is
			// acknowledged in both slots, and null entries are skipped.
			if(n != null && n.equals(sender)) {
				sTmp = "Acknowledging ack from: " + sender.toString();
				acks[x] = TiklChat.MESSAGE_DELIVERED;
			}
		}
	}
	
	// Acks still pending at timeout are marked unconfirmed and the message is sent again.
	public void processAckTimeOut()
	{
		boolean needToReTransmit = false;
		// Slots already DELIVERED or LOST are left as they are, and one resend covers any number
		// of pending recipients.
		for(int x=0;x<to.length;x++)
		{
			if(acks[x] == TiklChat.MESSAGE_IN_TRANSIT)
			{
				acks[x] = TiklChat.MESSAGE_LOST;
				needToReTransmit = true;
			}
		}
		
		if(needToReTransmit)
			reTransmit();
	}
	
	public void reTransmit() {
		String logMsg="Retransmitting ChatMessage.." + msgId;
		
		try {
			// The whole message is sent again; any exception is caught and dropped, so those slots
			// stay LOST.
			mobi.normerio.lib.net.ConnectionManager.getInstance().sendMessage(this);
		} 
		catch(Exception e){
		}
	}	
	
	public int getMessageStatus() {
		int res = TiklChat.MESSAGE_STATE_UNDEFINED;
		
		try{
			res = TiklChat.MESSAGE_IN_TRANSIT;
			// The first non-delivered slot decides: with acks {DELIVERED, LOST, IN_TRANSIT} this
			// returns LOST. An empty to array gives DELIVERED, and an acks array shorter than to
			// falls into the catch.
			for(int x=0;x<to.length;x++) {
				if(acks[x] == TiklChat.MESSAGE_IN_TRANSIT) {
					return TiklChat.MESSAGE_IN_TRANSIT;
				}
				else if(acks[x] == TiklChat.MESSAGE_LOST) {
					return TiklChat.MESSAGE_LOST;
				}	
			}
			
			res = TiklChat.MESSAGE_DELIVERED;
		}
		catch(Exception e){
			res = TiklChat.MESSAGE_STATE_UNDEFINED;
		}
		
		return res;
	}
	
	public String statusToString(int stat) {
		String res = null;
		// Maps a state constant to a label prefixed with ">> "; any other value gives " Unknown".
		switch(stat){
			case TiklChat.MESSAGE_IN_TRANSIT: //in transit		
				res = ">> " + TiklService.appContext.getString(R.string.in_transit);
				break;
			case TiklChat.MESSAGE_LOST: //delivery unconfirmed
				res = ">> " + TiklService.appContext.getString(R.string.delivery_unconfirmed);
				break;
			case TiklChat.MESSAGE_DELIVERED: //acknowledged
				res = ">> " + TiklService.appContext.getString(R.string.delivered);
				break;
			default:
				res = " Unknown";
				break;			
		}
		
		return res;
	}
	
	public String[] getStatusForDisplay() {
		String[] res = new String[to.length];
		
		// Each entry is the recipient's display name, a newline and the label for the acks slot at
		// the same index.
		for(int x=0;x<to.length;x++) {
			StringBuilder sb = new StringBuilder();
			sb.append(TiklChat.chatNumToName(to[x]));
			sb.append("\n");
			sb.append(statusToString(acks[x]));			
			res[x] = sb.toString();
		}
		
		return res;
	}
}
