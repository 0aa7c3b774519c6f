/*
 * Downloads one stored message's attachment on its own thread and updates the chat around it.
 * startDownload copies the url and target path from the message, sets one of two in-progress flags
 * chosen by media type, and starts run. run retries FileTransfer.downloadFile up to ten times,
 * clears both flags, and may then auto-play or open the media and ask the media scanner to index a
 * complete file. The chat view is refreshed before and after the download.
 */
package mobi.normerio.lib.im;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

import mobi.normerio.app.ptt.client.ChatActivity;
import mobi.normerio.app.ptt.client.StoredChatMsg;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.DeviceInfo;
import mobi.normerio.lib.phone.Delay;
import mobi.normerio.lib.serverproxy.TiklService;
import app.storage.RateCalculator;
import app.transfer.FileTransfer;

public final class MediaReceiver implements Runnable {

	private final String logPrefix;
	public final StoredChatMsg msg;

	public String destinationPath;
	public String url;
	private final TiklChat chat;

	public MediaReceiver(StoredChatMsg msg_, TiklChat chat_) {
		msg = msg_;
		chat = chat_;
		logPrefix = "MediaReceiver " + msg.msgId + ": ";
	}

	// Diagnostic messages are built but not logged.
	private static void debug(String message) {
	}

	/**
	 * Audio types set downloadPreviewOrVoice and all other types downloadingAttachment, so exactly
	 * one flag is true while the thread runs.
	 */
	public final void startDownload() {
		url = msg.url;
		destinationPath = msg.attachMentPath;
		// audio message types
		if (msg.mediaType == 10 || msg.mediaType == 11) {
			msg.downloadPreviewOrVoice = true;
			msg.downloadingAttachment = false;
		} else {
			msg.downloadingAttachment = true;
			msg.downloadPreviewOrVoice = false;
		}
		new Thread(this).start();
	}
	/**
	 * Runs on the thread started by startDownload, so the chat refresh calls happen off the main
	 * thread.
	 */
	public void run() {
		debug(logPrefix + "In the thread to receive media message of type " + msg.mediaType);
		chat.refreshChatView();
		boolean downloaded = false;
		try {
			debug(logPrefix + "Downloading media at..." + url);
			debug(logPrefix + "Destination Path is " + destinationPath);
			int maxAttempts = 10;
			for (int i = 0; i < maxAttempts; i++) {
			    long startTime = System.currentTimeMillis();
				downloaded = FileTransfer.downloadFile(msg, url, destinationPath);
				long endTime = System.currentTimeMillis();

				if (downloaded) {
					debug(logPrefix + "Download succeeded on attempt #" + i);
					
					File f = new File(destinationPath);
					long downloadedFileSize = f.length();
					// The rate is computed only for the diagnostic message.
					double downLoadRate = RateCalculator.kbPerSecond(downloadedFileSize, startTime, endTime);
					debug("File Download rate Kb/sec = " + downLoadRate);
					try{
		    			// A failure to send this status report is ignored and does not affect the
		    			// download result.
		    			ConnectionManager.getInstance().sendStatusMessage(21, 1, DeviceInfo.INSTANCE.getDeviceId());
		    		}catch (Exception e) {}
					break;
				}
				// Attempts 0 to 4 wait 1 second and attempts 5 to 9 wait 30 seconds, since
				// maxAttempts/2 is 5; ten failures mean 5 × 1 + 5 × 30 = 155 seconds of waiting,
				// including the wait after the last attempt.
				int retryTime = (i >= maxAttempts/2) ? 30 : 1;
				debug(logPrefix + "Download failed on attempt #" + i + ". Retrying in " + retryTime + " second");
				Delay.sleep(retryTime * 1000);
			}
			debug(logPrefix + "Finished downloading media...downloaded=" + downloaded);
		} catch (Exception e) {
			debug(logPrefix + "Could not download message ");
		}
		// Both flags are cleared whether the download succeeded or not, so the row stops showing
		// progress.
		msg.downloadPreviewOrVoice = false;
		msg.downloadingAttachment = false;
		// Auto-play and auto-open happen only after a finished download and when this chat is on
		// screen.
		if (downloaded && ChatActivity.isFg() && ChatListManager.INSTANCE.currentChat == chat) {
			if (msg.mediaType == 10 || msg.mediaType == 11) {
				debug("Adding path to auto play list..." + msg.attachMentPath);
				if (!ChatActivity.recorderIsActive()) {
					// Audio is marked in the queue only while the recorder is idle.
					AutoPlayQueue.INSTANCE.markRead(msg.attachMentPath);
				}
			} else if ((msg.mediaType == 20|| msg.mediaType == 30) && msg.imagePlayer!=null && msg.attachMentPath!=null) {
				msg.imagePlayer.startPlaying(); 
			}
		}
		try {
			if ((msg.mediaType == 20|| msg.mediaType == 30) && msg.attachMentPath!=null) {
				File f = new File(msg.attachMentPath);
				// The file is scanned only when its length on disk equals the expected attachment
				// size, so a partial file is not added to the gallery.
				if(f.length() == msg.attachmentSize ){
					// Scan the finished file into the gallery.
					MediaScanClient mediaScanClient = new MediaScanClient();
					Context context = TiklService.appContext;
					if (context != null) {
						// The scanner and the file path are stored on the client before connect.
						mediaScanClient.scanner = new MediaScannerConnection(context, mediaScanClient);
						mediaScanClient.path = msg.attachMentPath;
						mediaScanClient.scanner.connect();
					}
				}else{
					debug("File len mismatch..not scanning into gallery "+f.length()+", "+msg.attachmentSize);
				}
			}
		} catch (Exception e) {}
		chat.refreshChatView();
		debug(logPrefix + "done");
	}

}
