/*
 * Opens an image (type 20) or video (type 30) attachment of a chat message with whatever app
 * handles ACTION_VIEW for that MIME type. If no local file exists, it asks the chat's activity to
 * show a download dialog. Once a file is present, it sends the view intent, then stopPlaying marks
 * the message read, resets the row counter and notifies AutoPlayQueue. onCompletion simply calls
 * stopPlaying, and run does nothing.
 */
package mobi.normerio.lib.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import mobi.normerio.app.ptt.client.ChatActivity;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.util.LRUCache;
import app.analytics.EventTracker;

//Opens image and video attachments in an external viewer
public final class ChatMediaOpener extends ChatMediaPlayer implements MediaPlayer.OnCompletionListener, Runnable {

    /**
     * Seconds written to the row counter each time stopPlaying runs.
     */
    int playSeconds;
    /**
     * Chooses the MIME type and the placeholder image; the code opens no other values besides 20
     * and 30.
     */
    int mediaType;
    Handler uiHandler = new Handler(Looper.getMainLooper());
    static LRUCache<String, Bitmap> bitmapCache = new LRUCache<String, Bitmap>(20);

    public ChatMediaOpener(int index, TiklChat chat) {
        super(index, chat);
    }

    // media type 30 is video, 20 is image
    void showPlaceholder(ImageView image) {
        if (mediaType == 30) {
            image.setImageResource(R.drawable.video);
        } else if (mediaType == 20) {
            image.setImageResource(R.drawable.jpeg);
        }
    }

    @Override
    public final void startPlaying() {
        try {

            // When mediaPath is null and there is no activity, execution falls through. new
            // File(null) then throws, and the catch shows the error toast.
            if (mediaPath == null) {
                new StringBuilder("Media File needs to be downloaded...type is ").append(mediaType);
                if (chat.myActivity != null) {
                    chat.myActivity.showDownloadDialog(index);
                    return;
                }
            }

            if (chat.isDownloadingPreviewOrVoice(index) || chat.isDownloadingFullMsg(index)) {
                return;
            }

            new StringBuilder("File is already downladed at ").append(mediaPath);
            this.playing = true;

            Intent intent = new Intent();
            File file = new File(mediaPath);
            intent.setAction(android.content.Intent.ACTION_VIEW);
            if (mediaType == 20) {
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                EventTracker.logImageViewed();
            } else if (mediaType == 30) {
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                EventTracker.logVideoViewed();
            } else {
                new StringBuilder("Cannot render mediatype of ").append(mediaType);
                // Unknown types return without reaching stopPlaying, so the message is not marked
                // read.
                return;
            }

            // Without a row view the intent is not sent, yet the message is still marked read
            // below.
            View view = getItemView();
            if (view != null) {
                Context context = view.getContext();
                context.startActivity(intent);
            }
            new StringBuilder("Playing Image/Video ").append(mediaPath);
            ChatActivity.markScrollPosition();
        } catch (Exception e) {
            View itemView = getItemView();
            if (itemView != null) {
                Context ctx = itemView.getContext();
                if (ctx != null) {
                    Toast.makeText(ctx, ctx.getString(R.string.cannot_play_media), Toast.LENGTH_LONG).show();
                }
            }
            stopPlaying();
        }

        // Reached after the view intent is sent, so a message counts as read as soon as it is
        // opened. After a failure, stopPlaying runs twice: once in the catch and once here.
        stopPlaying();
    }

    @Override
    public final void stopPlaying() {
        playing = false;
        if (index >= 0) {
            new StringBuilder("Marking index as read : ").append(index);
            if (chat != null) {
                chat.markRead(index);

                View itemView = getItemView();
                if (itemView != null) {
                    TextView newmediamsg = (TextView) itemView.findViewById(R.id.newmediamsg);
                    if (newmediamsg != null) {
                        newmediamsg.setVisibility(View.GONE);
                    }
                }
            }
        }
        playing = false;
        final String counterTxt = VoiceRecordController.formatTime(this.playSeconds);
        final View view = getItemView();
        if (view != null) {
            TextView counter = (TextView) view.findViewById(R.id.playcounter);
            if (counter != null) {
                counter.setText(counterTxt);
            }
        }
        AutoPlayQueue.INSTANCE.onPlaybackDone(this);
    }

    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    public void run() {

    }
}
