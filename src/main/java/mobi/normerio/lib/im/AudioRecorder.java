/*
 * Records encoded voice into a file on the thread that calls run, writing each chunk from
 * readAndEncode until the volatile recording flag is cleared. recording must already be true when
 * run starts, or the file is created empty.
 */
package mobi.normerio.lib.im;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import mobi.normerio.lib.audio.SpeexVoiceEngine;

public final class AudioRecorder implements Runnable
{
  volatile boolean recording=false;
  private File file;
  private int framesWritten = 0;
  
  public AudioRecorder(String name)
  {
    file = new File(name);
  }

@Override
public final void run() {
  // Resets the count so it covers only this run.
  framesWritten = 0;
	SpeexVoiceEngine encoder = new SpeexVoiceEngine();
    BufferedOutputStream os = null;
    try 
    {
    	os = new BufferedOutputStream(new FileOutputStream(file));
    	encoder.startRecording();
      while(recording)
      {
      	byte[] data = encoder.readAndEncode();
        os.write(data);
        framesWritten++;
      }
      os.flush();
      os.close();
    }catch(Exception e){
      recording = false;
      try { if (os != null) os.close(); } catch (Exception ce) {}
    }
    finally
    {
    	encoder.stopRecording();
    	recording = false;
    }
}
}
