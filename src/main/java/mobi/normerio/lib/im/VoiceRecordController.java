/*
 * Drives the voice-message composer. It records from the microphone, plays the recording back and
 * hands it to the chat activity for sending. Recording uses either a Speex AudioRecorder thread or
 * Android's MediaRecorder with 3GPP/AMR-NB, chosen by useSpeex, and playback likewise uses
 * AudioFilePlayer or MediaPlayer. The public view fields and activity must be set before the
 * listeners fire. A progress thread, run(), counts half-second ticks to update the bar and time
 * label, enforce the length limit and stop everything when a call session becomes active.
 * stopRecording keeps the last tick as recordedTicks, which sets the length that is sent.
 */
package mobi.normerio.lib.im;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import mobi.normerio.app.ptt.client.ChatActivity;
import mobi.normerio.app.ptt.client.NotificationHelper;
import mobi.normerio.app.ptt.client.R;
import session.CallSession;

public final class VoiceRecordController implements Runnable {
    /**
     * Dims the pressed button while it is touched and restores full alpha on release. Returning
     * false leaves the event to the view, so click handling still runs.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            ImageView btn = (ImageView) v;
            boolean consumed = false;
            int evtype = event.getAction();
            if (evtype == MotionEvent.ACTION_DOWN) {
                btn.setAlpha(64);
            }

            if (evtype == MotionEvent.ACTION_UP) {
                btn.setAlpha(255);
            }
            return consumed;
        }
    };
    public boolean recording;
    boolean playing;
    public boolean useSpeex;
    private MediaRecorder recorder = null;
    private AudioRecorder speexRecorder = null;
    AudioFilePlayer speexPlayer = null;
    /**
     * Path of the current recording. It is null before the first recording or when storage gave no
     * path, and the play and send buttons check for that.
     */
    String filePath;
    /**
     * Names the one progress thread allowed to loop. Assigning a new thread makes an older loop
     * exit on its next check, and run() clears this field when it finishes.
     */
    volatile Thread recordThread;
    MediaPlayer mediaPlayer;
    public ProgressBar progressBar;
    public ImageView recordIcon;
    public ImageView sendIcon;
    public Drawable iconOn;
    public Drawable iconOff;
    public TextView timeLabel;
    public ChatActivity activity;
    public ImageView sendButton;
    /**
     * Limit in half-second ticks: 118 (59 seconds) for recording, or the rounded-up media duration
     * for playback.
     */
    int maxProgress;
    /**
     * Half-second count of the running progress thread. It is volatile because stopRecording may
     * read it from another thread.
     */
    private volatile int tick;
    /**
     * Ticks of the last finished recording, halved to whole seconds when sending.
     */
    int recordedTicks = 0;
    public ImageView playIcon;
    public static boolean active = false;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        // Set by the stop button and checked on the next send, which shows the direct-send hint if
        // the preference allows it and then clears this flag.
        private boolean stopRequested = false;

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnRec:
                    if (recording) {
                        stopRecording();
                    } else {
                        startRecording();
                    }
                    break;
                case R.id.btnStop:
                    stopRequested = true;
                    stopAny();
                    break;
                case R.id.btnPlay:
                    // Play toggles. It stops current playback, or else ends any recording first
                    // and then plays the file.
                    if (playing) {
                        stopPlayback();
                    } else {
                        stopRecording();
                        if (filePath == null) {
                            Toast.makeText(activity, R.string.please_record_first, Toast.LENGTH_LONG).show();
                            break;
                        } else {
                            // If the player cannot open the file, playing stays false, no
                            // progress thread is started and the player is released.
                            try {
                                if (useSpeex) {
                                    speexPlayer = new AudioFilePlayer(filePath);
                                    speexPlayer.start();
                                    // Ticks from milliseconds, rounded up to whole ticks: 7500
                                    // ms gives 15 ticks and 300 ms gives 1.
                                    maxProgress = (speexPlayer.getEstimatedDuration() + 499) / 500;
                                    new StringBuilder("Playing speex file... ").append(filePath);
                                } else {
                                    mediaPlayer = new MediaPlayer();
                                    mediaPlayer.setDataSource(filePath);
                                    mediaPlayer.prepare();
                                    // Uses the same millisecond-to-tick rounding, read after
                                    // prepare() because MediaPlayer reports the duration only once
                                    // prepared.
                                    maxProgress = (mediaPlayer.getDuration() + 499) / 500;
                                    mediaPlayer.start();
                                }
                                playing = true;
                                playIcon.setImageResource(R.drawable.im_play_on);
                                progressBar.setVisibility(View.VISIBLE);
                                progressBar.setProgress(0);
                                new StringBuilder().append(maxProgress);
                                progressBar.setMax(maxProgress);
                                // Replacing recordThread makes any older progress loop exit on its
                                // next check.
                                recordThread = new Thread(VoiceRecordController.this);
                                recordThread.start();
                            } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                                if (mediaPlayer != null) { mediaPlayer.release(); mediaPlayer = null; }
                            }
                            break;
                        }
                    }
                    break;
                case R.id.btnSend:
                    // Recording or playback is ended first, so the file is complete and
                    // recordedTicks is set before sending.
                    stopAny();
                    if (filePath == null) {
                        Toast.makeText(activity, R.string.please_record_first, Toast.LENGTH_LONG).show();
                        break;
                    } else {
                        new StringBuilder("File record has path...").append(filePath);
                        // Whole seconds from half-second ticks: for example, 23 ticks send a
                        // length of 11.
                        int len = recordedTicks / 2;
                        // media type 11 is Speex, 10 is the MediaRecorder format
                        if (useSpeex) {
                            activity.sendAudioMsg(11, filePath, len);
                        } else {
                            activity.sendAudioMsg(10, filePath, len);
                        }
                        // Send stays disabled until a new recording reaches one second.
                        setSendEnabled(false);
                        if (stopRequested) {
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                            boolean showDirectSendTip = prefs.getBoolean("show_tip_direct_send", true);
                            if (showDirectSendTip) {
                                final CheckBox dontShowCheckbox = new CheckBox(activity);
                                TextView dontShowTxt = new TextView(activity);
                                dontShowTxt.setText(R.string.dont_show_this_again);

                                LinearLayout msgLayout = new LinearLayout(activity);
                                msgLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
                                msgLayout.setOrientation(LinearLayout.HORIZONTAL);
                                msgLayout.addView(dontShowCheckbox);
                                msgLayout.addView(dontShowTxt);

                                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                                alert.setTitle(R.string.hint);
                                alert.setIcon(android.R.drawable.star_big_on);
                                alert.setMessage(R.string.send_directly);
                                alert.setView(msgLayout);
                                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dontShowCheckbox.isChecked()) {
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                                            SharedPreferences.Editor edit = prefs.edit();
                                            edit.putBoolean("show_tip_direct_send", false);
                                            edit.commit();
                                        }
                                    }
                                });
                                alert.show();
                            }
                            stopRequested = false;
                        }
                        break;
                    }
                default:
                    break;
            }
        }

        // Ends whichever of recording or playback is running, checking recording first, and
        // ignores any exception.
        private void stopAny() {
            try {
                if (recording) {
                    stopRecording();
                    recording = false;
                } else if (playing) {
                    stopPlayback();
                    playing = false;
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Pads minutes and seconds to two digits with a space on each side. For example, 75 gives "
     * 01:15 " and 3600 gives " 60:00 ", since minutes never roll over into hours.
     */
    public static String formatTime(int totalSeconds) {
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;
        return " " + String.format("%02d", min) + ":" + String.format("%02d", sec) + " ";
    }

    /**
     * Resets the label to zero whatever the visibility, then shows or hides the label and the
     * progress bar together.
     */
    public void setControlsVisible(boolean controlsVisible) {
        timeLabel.setText(" 00:00 ");
        if (controlsVisible) {
            timeLabel.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            timeLabel.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public final void startRecording() {
        NotificationHelper.cancelAll();
        // Cleared up front, so a failed start leaves a length of zero rather than the previous
        // recording's.
        recordedTicks = 0;

        try {
            try {
                recordIcon.setImageDrawable(iconOn);
                setSendEnabled(false);
                // 118 half-second ticks allow at most 59 seconds.
                maxProgress = 118;
                // A null path means storage gave no file. The user is told, and neither a recorder
                // nor a progress thread starts.
                filePath = MediaFiles.getTmfPath(activity.myChatThreadFlashFileName);
                if (filePath == null) {
                    Toast.makeText(activity, R.string.sd_unavailable_or_full, Toast.LENGTH_LONG).show();
                } else {
                    if (useSpeex) {
                        speexRecorder = new AudioRecorder(filePath);
                        // The Speex recorder captures on its own thread for as long as its
                        // recording flag stays true, and stopRecording clears that flag.
                        if (!speexRecorder.recording) {
                            speexRecorder.recording = true;
                            new Thread(speexRecorder).start();
                        }
                    } else {
                        recorder = new MediaRecorder();
                        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        recorder.setOutputFile(filePath);
                        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

                        // MediaRecorder needs prepare() after the source, format, file and encoder
                        // are set, and before start().
                        recorder.prepare();
                        recorder.start();
                    }
                    // Set only once the recorder has started, so the progress thread started next
                    // sees it on its first pass.
                    recording = true;
                    progressBar.setProgress(0);
                    progressBar.setMax(maxProgress);
                    recordThread = new Thread(VoiceRecordController.this);
                    recordThread.start();
                }
            } catch (IOException e) {
                // A failed start is cleaned up here. Because recording is still false,
                // recordedTicks stays 0.
                stopRecording();
            }
        } catch (Exception e) {
            new StringBuilder("Exception while recording.. ").append(e);
            stopRecording();
        }
    }

    /**
     * The toast appears only if a recording was running, but playback and recording are stopped
     * either way.
     */
    public final void cancelRecording(Context context) {
        if (recording) {
            Toast.makeText(context, R.string.recording_cancelled, Toast.LENGTH_LONG).show();
        }
        stopPlayback();
        stopRecording();
    }

    /**
     * Fixes recordedTicks from the progress counter when a recording was running. Also called from
     * the progress thread at the length limit or when a call starts, so the icon change goes
     * through runOnUiThread.
     */
    public final void stopRecording() {
        if (recording) {
            recordedTicks = tick;
        }
        recording = false;
        if (useSpeex) {
            if (speexRecorder != null) {
                AudioRecorder rec = speexRecorder;
                try {
                    // The calling thread waits 300 ms before clearing the Speex recorder's flag,
                    // so capture continues for that time after the stop.
                    Thread.sleep(300);
                    rec.recording = false;
                } catch (Exception e) {
                }
            }
            speexRecorder = null;
        } else {
            if (recorder != null) {
                try {
                    // stop() can throw, for example when no audio was captured yet. The recorder
                    // is still reset and released either way.
                    recorder.stop();
                } catch (Exception e) {
                }
                recorder.reset();
                recorder.release();
                recorder = null;
            }
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                recordIcon.setImageDrawable(iconOff);
            }
        });
    }

    /**
     * Disabled is shown by alpha 64 and enabled by full alpha 255.
     */
    public void setSendEnabled(boolean enabled) {
        if (enabled) {
            sendButton.setEnabled(true);
            sendButton.setAlpha(255);
        } else {
            sendButton.setEnabled(false);
            sendButton.setAlpha(64);
        }
    }

    /**
     * Clearing playing ends the progress loop on its next pass, and the Speex player is stopped
     * only through its flag. This may run on the progress thread, so the icon change is posted to
     * the UI thread.
     */
    final void stopPlayback() {
        playing = false;
        if (useSpeex) {
            if (speexPlayer != null) {
                speexPlayer.playing = false;
            }
            speexPlayer = null;
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                playIcon.setImageResource(R.drawable.im_play_off);
            }
        });
    }

    /**
     * The progress thread. tick starts at 0 and is incremented first, so the first pass shows tick
     * 1. The loop ends on the first pass where neither recording nor playing is true, or once a
     * newer progress thread has been started; that one then keeps the views and the static active
     * flag, which is true while it runs.
     */
    public void run() {
        active = true;
        tick = 0;

        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setKeepScreenOn(true);
            }
        });

        try {
            while (recordThread == Thread.currentThread()) {
                tick = tick + 1;
                if (recording) {
                    final int currentTick = tick;
                    // Past the limit the recording is stopped and the next pass leaves the loop.
                    // With the limit of 118, tick 119 stops it, so recordedTicks is 119 and the
                    // sent length is 59 seconds.
                    if (currentTick > maxProgress) {
                        stopRecording();
                    } else {
                        progressBar.setProgress(currentTick);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Ticks are halved to seconds: for example, tick 3 shows " 00:01
                                // ". Sending is enabled once the label shows one second, at ticks
                                // 2 and 3.
                                int totalSec = currentTick / 2;
                                int sec = totalSec % 60;
                                String txt = formatTime(totalSec);
                                timeLabel.setText(txt);
                                if (sec == 1) {
                                    setSendEnabled(true);
                                }
                                // Even ticks show iconOff and odd ticks iconOn, so the record icon
                                // blinks once a second.
                                if (currentTick % 2 == 0) {
                                    recordIcon.setImageDrawable(iconOff);
                                } else {
                                    recordIcon.setImageDrawable(iconOn);
                                }
                            }
                        });
                    }
                } else if (playing) {
                    final int currentTick = tick;
                    // Unlike recording, the bar is still set on the pass that stops playback, and
                    // the loop leaves on the pass after.
                    if (currentTick > maxProgress) {
                        if (playing) {
                            stopPlayback();
                        }
                    }
                    progressBar.setProgress(currentTick);
                } else {
                    break;
                }

                // An active call session stops both recording and playback, so the next pass finds
                // neither running and leaves the loop.
                if (CallSession.INSTANCE.isActive()) {
                    stopRecording();
                    stopPlayback();
                }

                Thread.sleep(500);
            }
        } catch (Exception e) {
        }
        if (recordThread != Thread.currentThread()) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            public void run() {
                progressBar.setKeepScreenOn(false);
                recordIcon.setImageDrawable(iconOff);
            }
        });

        // Resetting recordThread to null lets a later startRecording or play begin with a fresh
        // progress thread.
        progressBar.setProgress(0);
        recordThread = null;
        active = false;
    }
}
