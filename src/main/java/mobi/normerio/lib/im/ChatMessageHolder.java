/*
 * Pairs a chat with one stored message and updates that message's transfer flags and player
 * progress. Every method does nothing when the message is null.
 */
package mobi.normerio.lib.im;

import mobi.normerio.app.ptt.client.StoredChatMsg;
import mobi.normerio.app.ptt.client.TiklChat;

public final class ChatMessageHolder {

  TiklChat chat;
  StoredChatMsg msg;
  
  public ChatMessageHolder(TiklChat chat, StoredChatMsg scm) {
    this.chat = chat;
    this.msg = scm;
  }

  /**
   * Setting either flag clears the other two, so these methods leave at most one of the three
   * transfer flags set.
   */
  final void setDownloadingAttachment(boolean downloading) {
    if (msg != null) {
      msg.uploadingPreview = false;
      msg.downloadPreviewOrVoice = false;
      msg.downloadingAttachment = downloading;
    }
  }
  
  final void setUploadingPreview(boolean uploading) {
    if (msg != null) {
      msg.uploadingPreview = uploading;
      msg.downloadPreviewOrVoice = false;
      msg.downloadingAttachment = false;
      seekTo(0);
    }
  }
  
  public final void seekTo(int progress) {
    if (msg != null) {
      if (msg.imagePlayer != null) {
        msg.imagePlayer.seekTo(progress);
      }
      if (msg.voicePlayer != null) {
        msg.voicePlayer.seekTo(progress);
      }
    }
  }
}
