/*
 * Uploads a chat message's optional preview file and then its attachment, each to a URL taken from
 * UploadUrlPool. It then stores the resulting URL names and sizes on the message and sends the
 * message through its chat. run drives these steps, uploadFile retries over several URLs, and
 * fetchUrl waits for a pool entry and asks the server for more when none arrives. Transfer flags
 * are set during each upload so the chat view can show progress. A failed upload shows a toast
 * instead of sending.
 */
package mobi.normerio.lib.im;

import android.app.Activity;
import android.widget.Toast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.storage.RateCalculator;
import app.transfer.FileTransfer;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.net.ConnectionManager;
import mobi.normerio.lib.phone.Delay;
import mobi.normerio.lib.phone.DeviceInfo;

public final class MediaUploadTask implements Runnable {
  private final ChatMessageHolder msgHolder;
  private final String logPrefix;

  public MediaUploadTask(ChatMessageHolder ch) {
    this.msgHolder = ch;
    logPrefix = "MediaSender " + ch.msg.msgId + ": ";
  }

  /**
   * Makes up to three attempts, each waiting at most two seconds for an entry fresher than 60000.
   * Each empty wait requests another URL before the next attempt. Returns null when all three
   * attempts come back empty.
   */
  private UploadUrlPool.UrlEntry fetchUrl() {
    UploadUrlPool.UrlEntry ue = null;
    for (int currentUrl = 0; currentUrl < 3; currentUrl++) {
      new StringBuilder().append(logPrefix).append("Getting URL - attempt #").append(currentUrl);
      ue = UploadUrlPool.INSTANCE.queue.getItemFresherThan(60000, 2, TimeUnit.SECONDS);
      if (ue == null) {
        new StringBuilder().append(logPrefix).append("Getting URL failed on attempt #").append(currentUrl)
            .append(", requesting another URL");
        UploadUrlPool.INSTANCE.requestUploadUrl();
      } else {
        new StringBuilder().append(logPrefix).append("Getting URL succeeded on attempt #").append(currentUrl);
        break;
      }
    }
    return ue;
  }

  @Override
  public final void run() {
    String previewFileName = msgHolder.msg.previewPath;
    String attachmentFileName = msgHolder.msg.attachMentPath;

    String previewUrlName = null;
    String attachmentUrlName = null;
    File previewFile = null;
    File attachmentFile = null;
    // These size lookups only build messages, so any failure here is ignored and the upload steps
    // below still run.
    try {
      if (previewFileName != null) {
        previewFile = new File(previewFileName);
        new StringBuilder("Size of Preview is... ").append(previewFile.length());
      }
      attachmentFile = new File(attachmentFileName);
      new StringBuilder("Size of Actual file is... ").append(attachmentFile.length());
    } catch (Exception ex) {
    }

    // The current chat is read once and refreshed after each phase, so the view picks up the
    // cleared transfer flags.
    TiklChat chat = ChatListManager.INSTANCE.currentChat;

    if (previewFileName != null) {
      msgHolder.setUploadingPreview(true);
      new StringBuilder(".............................Uploading Preview of Size ").append(previewFile.length());
      long startTime = System.currentTimeMillis();
      previewUrlName = uploadFile(previewFileName);
      long stopTime = System.currentTimeMillis();
      msgHolder.setUploadingPreview(false);

      if (chat != null) {
        chat.refreshChatView();
      }

      // A failed preview upload ends the task before the attachment is uploaded.
      if (previewUrlName == null) {
        showUploadError();
        return;
      } else {
        new StringBuilder("Preview uploaded to S3 data rate Kb/sec = ")
            .append(RateCalculator.kbPerSecond(previewFile.length(), startTime, stopTime))
            .append(" totalSize = ").append(previewFile.length());
      }
    }

    // The attachment upload uses the downloadingAttachment flag, and setting it clears the preview
    // flags.
    msgHolder.setDownloadingAttachment(true);
    long startTime = System.currentTimeMillis();
    attachmentUrlName = uploadFile(attachmentFileName);
    long stopTime = System.currentTimeMillis();
    msgHolder.setDownloadingAttachment(false);

    if (chat != null) {
      chat.refreshChatView();
    }

    if (attachmentUrlName == null) {
      showUploadError();
    } else {
      new StringBuilder("File uploaded to S3 rate Kb/sec = ")
          .append(RateCalculator.kbPerSecond(attachmentFile.length(), startTime, stopTime));
      // With no preview, previewUrlName is still null and previewSize is 0, so the message carries
      // no preview URL.
      int previewSize = previewFile == null ? 0 : (int)previewFile.length();
      msgHolder.msg.url = attachmentUrlName;
      msgHolder.msg.previewUrl = previewUrlName;
      msgHolder.msg.attachmentSize = (int) attachmentFile.length();
      msgHolder.msg.previewSize = previewSize;
      msgHolder.chat.sendPersistedMsg(msgHolder.msg);
      String.format("Sent '%s' of type %d at %s uploaded at %s",
          msgHolder.msg.message, msgHolder.msg.mediaType, msgHolder.msg.attachMentPath, attachmentUrlName);
    }
  }

  private void showUploadError() {
    TiklChat currentChat = ChatListManager.INSTANCE.currentChat;
    if (currentChat == null) {
      return;
    }
    // runOnUiThread shows the toast from the UI thread, whichever thread runs this task.
    final Activity activity = currentChat.myActivity;
    if (activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Toast toast = Toast.makeText(activity, R.string.erroruploading, Toast.LENGTH_LONG);
          toast.show();
        }
      });
    }
  }

  /**
   * Tries up to three URLs with five uploads each and sleeps one second after every failed upload.
   * If a URL lookup returns nothing, the method returns null at once instead of trying the next
   * round. The upload goes to the entry's address, but on success the method returns the entry's
   * name.
   */
  private String uploadFile(final String filename) {
    for (int i = 0; i < 3; i++) {
      new StringBuilder().append(logPrefix).append("Handling pending msg.. Waiting for URL #").append(i);

      UploadUrlPool.UrlEntry ue = fetchUrl();
      if (ue == null) {
        new StringBuilder().append(logPrefix).append("Failed to send media chat due to no URL.");
        return null;
      }

      boolean uploadResult = false;
      for (int numTries = 0; numTries < 5; numTries++) {
        uploadResult = FileTransfer.uploadFile(filename, ue.info.address, ue.secure, msgHolder);
        if (!uploadResult) {
          new StringBuilder().append(logPrefix).append("Upload failed on attempt #").append(numTries)
              .append(". Retrying in 1 second");
          Delay.sleep(1000);
        } else {
          new StringBuilder().append(logPrefix).append("Upload succeeded on attempt #").append(numTries);
          try {
            // The status report is a side step, and its exceptions are swallowed so they cannot
            // turn a finished upload into a failure.
            ConnectionManager.getInstance().sendStatusMessage(20, 1, DeviceInfo.INSTANCE.describe());
          } catch (Exception e) {
          }
          break;
        }
      }

      if (uploadResult) {
        return ue.info.name;
      }

      new StringBuilder().append(logPrefix).append("Upload failed with URL #").append(i);
    }

    new StringBuilder().append(logPrefix).append("done");

    return null;
  }

}
