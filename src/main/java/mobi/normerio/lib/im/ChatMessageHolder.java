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
   * Each setter clears the other progress flags, so these calls leave at most one of them true.
   */
  final void setDownloadingAttachment(boolean b) {
    if (msg != null) {
      msg.uploadingPreview = false;
      msg.downloadPreviewOrVoice = false;
      msg.downloadingAttachment = b;
    }
  }
  
  final void setUploadingPreview(boolean b) {
    if (msg != null) {
      msg.uploadingPreview = b;
      msg.downloadPreviewOrVoice = false;
      msg.downloadingAttachment = false;
      // Starting or ending a preview upload rewinds both players to 0.
      seekTo(0);
    }
  }
  
  /**
   * Does nothing for a null message or a missing player.
   */
  public final void seekTo(int x) {
    if (msg != null) {
      if (msg.imagePlayer != null) {
        msg.imagePlayer.seekTo(x);
      }
      if (msg.voicePlayer != null) {
        msg.voicePlayer.seekTo(x);
      }
    }
  }
}
