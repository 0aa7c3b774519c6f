/*
 * Records and plays speech in 20 ms frames of 160 samples at 8000 Hz, mono 16-bit. Capture order
 * is startRecording, then readAndEncode once per frame, then stopRecording. Each read fills the
 * 160-sample buffer and encodes it into a shared 29-byte buffer. Playback order is startPlayer,
 * optionally primePlayer or primePlayerShort, then decodeAndPlay per 29-byte frame, then
 * stopPlayer. Both paths share one SpeexCodec, and stopping either path closes it. The volume step
 * is static, so it applies to every instance.
 */
package mobi.normerio.lib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Process;

public final class SpeexVoiceEngine {
	AudioRecord recorder;
	short[] silenceBuffer;
	AudioTrack player;
	int recorderBufferSize;
	int framesRecorded, framesDecoded;
	int playerBufferSize;
	SpeexCodec codec;
	int sampleRate;
	int channelConfig;
	int audioFormat;
	short[] recordBuffer;
	short[] playBuffer;
	byte[] encodedBuffer;
	
	//Amplitude multiplier applied while decoding.
	private static int volumeBoost = 1;
	
	//This array has weights which used to boost the amplitude of decoded voice.
	private static final int[] volumeBoostTable={1,2,3,4,5};

	/**
	 * Indexes volumeBoostTable, so valid steps are 0 to 4.
	 */
	public static int volumeStep=0;

	private static final String codecName = new String("TiKLCodec"); 

	
	public SpeexVoiceEngine(){
		// 160 samples at 8000 Hz is one 20 ms frame, the unit used everywhere in this class.
		silenceBuffer = new short[160];
		codec = new SpeexCodec();
		sampleRate = 8000;
		channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		recordBuffer = new short[160];
		playBuffer = new short[160];
		// This one buffer is reused for every encoded frame, and decodeAndPlay passes the same
		// length of 29.
		encodedBuffer = new byte[29];
	}
	
	public final void startRecording()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		//code to start recording
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		// Twenty times the platform minimum leaves headroom when frames are read late.
		recorderBufferSize = bufferSize * 20;
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,sampleRate,channelConfig,audioFormat,recorderBufferSize); //20x buffer size
		recorder.startRecording();
		framesRecorded=0;
		
		new StringBuilder("TiKL Recording Min Buffer in Bytes:=").append(bufferSize).append(" Our Buffer:").append(recorderBufferSize);

		// Speex quality 6 is used for both recording and playback.
		codec.open(6);
	}
		
	public final byte[] readAndEncode()
	{
		byte[] ret;
		// Blocks until a full frame is read or the recorder returns fewer samples.
		int read = recorder.read(recordBuffer, 0 , 160);
		framesRecorded++;
		if(read < 160)
			ret = encodedBuffer; //short read: previous contents are returned unchanged
		else
		{
			// The encoded length is discarded; callers always get the whole 29-byte array, which
			// is zero-padded past the encoded data.
			codec.encode(recordBuffer, 0, encodedBuffer, 160);
			ret = encodedBuffer;
		}
		
		// The same array is returned on every call and overwritten by the next one, so callers
		// must copy it before reading again.
		return ret;
	}
	
	public final void stopRecording()
	{
		new StringBuilder("GSM Audio recorder Stopped Frames Recorded = ").append(framesRecorded);
		try
		{
			// The inner finally releases the recorder and closes the codec even when stop throws;
			// the outer catch swallows whatever escapes.
			try
			{
				recorder.stop();
			}
			finally
			{
				recorder.release();
				recorder = null;
				codec.close();
			}
		}
		catch(Exception e)
		{
			new StringBuilder("Exception while closing stoping recorder ").append(e.getMessage());
		}
	}
	
	public final void stopPlayer()
	{
		if(player != null)
		{
			try
			{
				player.stop();	
			}
			catch(Exception e)
			{
				new StringBuilder("Exception while stopping player...").append(e.getMessage());
			}
			finally
			{
				player.release();
				player = null;
				codec.close();
			}
		}
	}
	
	public final void startPlayer()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO);
		int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
		codec.open(6);
		// 8000 bytes is 4000 samples, which is 500 ms at 8 kHz.
		playerBufferSize = 8000;
		player = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,channelConfig,audioFormat,playerBufferSize, AudioTrack.MODE_STREAM);
		player.play();
		
		new StringBuilder("Speex Player Started MinBuf in Bytes = ").append(bufferSize).append(" Ours:").append(playerBufferSize);
	}
	
	public final void primePlayer()
	{
		// 25 × 160 samples × 2 bytes = 8000 bytes, exactly the player buffer.
		for(int i=0;i<25;i++)
			player.write(silenceBuffer, 0, silenceBuffer.length); //500ms of silence
	}
	
	public final void primePlayerShort()
	{
		for(int i=0;i<5;i++)
			player.write(silenceBuffer, 0, silenceBuffer.length); //100ms of silence
	}
	
	public final void decodeAndPlay(byte[] bytesToDecode)
	{
		try
		{
			// Step 0 already maps to boost 1, so both checks send the unamplified path.
			if (volumeStep != 0 && volumeBoost != 1 )
			{
				codec.ampdecode(bytesToDecode, playBuffer, 29, volumeBoost);
			}
			else
			{
				codec.decode(bytesToDecode, playBuffer, 29);					
			}
			framesDecoded++;
			// All 160 samples are written whatever decode returned; after a corrupt frame the
			// previous frame's samples are played again.
			player.write(playBuffer, 0 , playBuffer.length);
		}
		catch(Exception e)
		{
			new StringBuilder("Exception while decoding:  ").append(e.getMessage());
		}	
	}
	
	public static void setVolumeStep(final int step) { 
		volumeStep = step;
		// For example, step 2 gives boost 3; a step outside 0 to 4 throws after volumeStep has
		// already been assigned.
		volumeBoost = volumeBoostTable[step];
		new StringBuilder("Volume Step = ").append(volumeStep).append(" and Volume Boost = ").append(volumeBoost);
	}

}
