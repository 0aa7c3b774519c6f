/*
 * Plays a file of fixed 29-byte encoded frames on a background thread, decoding each frame through
 * a SpeexVoiceEngine. start runs run on a new thread. The volatile playing flag is shared between
 * callers and that thread, and clearing it ends the loop. However playback ends,
 * completionListener is then called on the main thread.
 */
package mobi.normerio.lib.im;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

import mobi.normerio.lib.audio.SpeexVoiceEngine;

public final class AudioFilePlayer implements Runnable  {
  private File file;
  volatile boolean playing = false;
  MediaPlayer.OnCompletionListener completionListener = null;

  public AudioFilePlayer(String name) {
    file = new File(name);
  }
  
  public final void start() {
    if (!playing) {
      playing = true;
      new Thread(this).start();
    }
  }
  	
  /**
   * Counts whole 29-byte frames at 20 each and drops any partial frame: a 300-byte file gives
   * 300/29 = 10 frames, so the estimate is 200.
   */
  public final int getEstimatedDuration() {
  	try {
  		return (int) (this.file.length() / 29L * 20L);
  	} catch (Exception e) {
  		return 0;
  	}
  }
  
	@Override
	public final void run() {
  	byte buffer[] = new byte[29];
		SpeexVoiceEngine engine = new SpeexVoiceEngine();
    BufferedInputStream is = null;
    try 
    {
    	is = new BufferedInputStream(new FileInputStream(file));
    	// Plays at most length/29 whole frames, and one frame for a file shorter than that.
    	// Clearing playing from another thread stops playback sooner.
    	int framesLeft = (int) (this.file.length() / 29L);
  	
    	engine.startPlayer();
      while(playing) 
      {
        try
        {
          is.read(buffer);
          engine.decodeAndPlay(buffer);
          framesLeft--;
          if (framesLeft <= 0) {
            playing = false;
          }
        } catch (EOFException e) {
          playing = false;
        }
      }
      engine.primePlayer();
      is.close();
    }
    catch (Exception e) {
      try { if (is != null) is.close(); } catch (Exception ce) {}
      return;
    }
    finally
    {
    	// This also runs after the early return in the catch, so the player is stopped and the
    	// listener is notified even when opening or reading fails.
    	engine.stopPlayer();
	    playing = false;
      notifyCompletion();
    }
	}

  private void notifyCompletion() {
    Handler handler = new Handler(Looper.getMainLooper());
    handler.post(new Runnable() {
      public void run() {
        if (completionListener != null) {
          completionListener.onCompletion(null);
        }
      }
    });
  }

}
