/*
 * Plays one chat voice or audio attachment, identified by its index in a TiklChat, and shows its
 * state in the message's row view. startPlaying first makes sure the file is fully downloaded. It
 * then plays type 11 through AudioFilePlayer and other types through Android's MediaPlayer, and
 * starts this object as a thread that counts down the remaining seconds. Completion callbacks and
 * failures both go through stopPlaying, which marks the message read and hands control to
 * AutoPlayQueue so the next queued item can start.
 */
package mobi.normerio.lib.im;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import app.analytics.EventTracker;
import mobi.normerio.app.ptt.client.R;
import mobi.normerio.app.ptt.client.TiklChat;
import mobi.normerio.lib.phone.PhoneCallDetector;
import mobi.normerio.lib.serverproxy.TiklService;
import mobi.normerio.lib.ui.BugReporter;
import session.CallSession;

//Maintains audio state and related views
public class ChatAudioPlayer extends ChatMediaPlayer implements MediaPlayer.OnCompletionListener, Runnable {
    /**
     * Used only for non-Speex media, and null again after releasePlayer.
     */
    private MediaPlayer mediaPlayer;
    private AudioFilePlayer speexPlayer = null;
    /**
     * Starting value of the countdown, and the text restored to the counter when playback stops.
     */
    int durationSeconds;
    /**
     * Lets the countdown thread post counter updates to the main looper.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());

    public ChatAudioPlayer(int index, TiklChat chat) {
        super(index, chat);
    }

    @Override
    public final void startPlaying() {
        // The value -99 marks a length or duration that was not yet measured when an exception
        // reaches the bug-report message.
        long len = -99;
        int duration = -99;
        try {
            try {
                // first download full msg to ensure playable.

                if (chat.isDownloadingPreviewOrVoice(index) || chat.isDownloadingFullMsg(index)) {
                    return;
                }
                // Without a local path the full message is fetched, and playback is left for a
                // later call.
                if (mediaPath == null) {
                    chat.downloadFullMsg(index);
                    return;
                }
                long fileLen = new File(mediaPath).length();
                long expectedLen = chat.getMediaAttachmentSize(index);
                // An empty file, or one whose size differs from a known positive size, is fetched
                // again. For example, 4000 bytes on disk against 5120 expected triggers a
                // download, while an expected size of 0 accepts any non-empty file.
                if (fileLen == 0 || (expectedLen > 0 && fileLen != expectedLen)) {
                    new StringBuilder("File size does not match..downloading ").append(chat.getMediaAttachmentSize(index));
                    chat.downloadFullMsg(index);
                    return;
                } else {
                    new StringBuilder("File is already downladed at ").append(mediaPath);
                }
            } catch (Exception e) {
            }

            // Also reached when the checks above threw. With a null mediaPath the File constructor
            // throws, and the outer handler reports the error.
            len = new File(mediaPath).length();
            // Set before the countdown thread starts, because its loop runs only while playing is
            // true.
            this.playing = true;

            // media type 11 is a Speex voice message
            if (chat.getMediaType(index) == 11) {
                speexPlayer = new AudioFilePlayer(mediaPath);
                speexPlayer.completionListener = this;
                duration = speexPlayer.getEstimatedDuration();
                speexPlayer.start();

                EventTracker.logSpeexPlayed();
            } else {
                mediaPlayer = new MediaPlayer();

                mediaPlayer.setDataSource(mediaPath);
                // prepare() is synchronous, so getDuration below already has the real length.
                mediaPlayer.prepare();
                duration = mediaPlayer.getDuration();
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.start();
                new StringBuilder("Playing audio ").append(mediaPath);

                EventTracker.logAudioPlayed();
            }

            // Runs run() on a new thread as the countdown, which ends once playing turns false.
            new Thread(this).start();
            updatePlayIcon(true);
        } catch (Exception e) {
            // On any failure the stack trace and the measured values go into a message the user
            // may email through BugReporter. stopPlaying then resets state as it does for a normal
            // end.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String exceptionAsString = sw.toString();
            final String debugMsg = "File=" + mediaPath + "\n" + "Length=" + len + "\n" + "Duration="
                    + duration + "\n" + exceptionAsString;
            View itemView = getItemView();
            if (itemView != null) {
                Context ctx = itemView.getContext();
                if (ctx != null) {
                    Toast.makeText(ctx, ctx.getString(R.string.cannot_play_media), Toast.LENGTH_LONG).show();

                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.error);
                    builder.setIcon(android.R.drawable.ic_menu_send);
                    builder.setMessage(R.string.email_bug_report_prompt);
                    builder.setNegativeButton(R.string.no, null);
                    builder.setPositiveButton(R.string.yes, new BugReporter.EmailListener(ctx, debugMsg));
                    builder.show();
                }
            }
            stopPlaying();
        }
    }

    /**
     * Ends playback from completion or failure. It marks the message read, hides its "new" badge,
     * releases the player, resets the counter to durationSeconds and hands over to AutoPlayQueue.
     */
    @Override
    public final void stopPlaying() {
        playing = false;
        updatePlayIcon(false);
        if (index >= 0) {
            new StringBuilder("Marking index as read : ").append(index);
            if (chat != null) {
                chat.markRead(index);

                View view = getItemView();
                if (view != null) {
                    TextView newmediamsg = (TextView) view.findViewById(R.id.newmediamsg);
                    if (newmediamsg != null) {
                        newmediamsg.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The player is released before AutoPlayQueue is told, so the next queued item starts only
        // after this one has let go of its player.
        releasePlayer();
        updateCounter(VoiceRecordController.formatTime(durationSeconds));
        AutoPlayQueue.INSTANCE.onPlaybackDone(this);
    }

    /**
     * Clearing playing ends the countdown loop. The Speex player is stopped only through its own
     * playing flag, and exceptions from stop or release are ignored.
     */
    private void releasePlayer() {
        playing = false;
        if (speexPlayer != null) {
            speexPlayer.playing = false;
            speexPlayer = null;
        }

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called by MediaPlayer, and by AudioFilePlayer through completionListener, when the media
     * ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    /**
     * Counts down once a second from durationSeconds while playing. View updates are posted to the
     * main looper because views may only be touched there.
     */
    @Override
    public void run() {
        int secondsLeft = durationSeconds;
        while (playing) {
            try {
                final String counterTxt = VoiceRecordController.formatTime(secondsLeft);
                uiHandler.post(new Runnable() {
                    public void run() {
                        updateCounter(counterTxt);
                    }
                });
                // A call session or phone call releases the player, which clears playing. The loop
                // then ends after this pass without going through stopPlaying, so the message is
                // not marked read and AutoPlayQueue is not notified.
                if (CallSession.INSTANCE.isActive()) {
                    releasePlayer();
                }

                if (PhoneCallDetector.isInPhoneCall(TiklService.context)) {
                    releasePlayer();
                }
                Thread.sleep(1000);
                secondsLeft--;
            } catch (Exception e) {
                new StringBuilder("Exception in progress thread ").append(e);
            }
        }
    }

    /**
     * Writes into the row's playcounter, and does nothing when the row view or the counter is
     * missing.
     */
    public void updateCounter(String counterTxt) {
        final View view = getItemView();
        if (view != null) {
            TextView counter = (TextView) view.findViewById(R.id.playcounter);
            if (counter != null) {
                counter.setText(counterTxt);
            }
        }
    }

    /**
     * Swaps the row icon between its playing and idle images. Failures, such as a row without the
     * icon view, are swallowed.
     */
    private void updatePlayIcon(boolean playing) {
        try {
            final View view = getItemView();
            if (view != null) {
                ImageView sentmediaicon = (ImageView) view.findViewById(R.id.sentmediaicon);
                if (playing) {
                    sentmediaicon.setImageResource(R.drawable.im_playing_audio);
                } else {
                    sentmediaicon.setImageResource(R.drawable.im_audio);
                }
            }
        } catch (Exception e) {
            new StringBuilder("Exception while updating icon ").append(e);
        }
    }
}
