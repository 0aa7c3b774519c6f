/*
 * Runs SpeexVoiceEngine and AudioFilePlayer under Robolectric's audio shadows. The first test
 * feeds a tone into the recorder, encodes 50 frames, decodes each into a second engine and
 * compares the energy of the recorded and played buffers; the second plays a file too short for
 * one frame and waits for the player to stop.
 */
package mobi.normerio.lib.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import mobi.normerio.lib.im.AudioFilePlayer;

@RunWith(RobolectricTestRunner.class)
public class SpeexVoiceEngineTest {

	/**
	 * Sample index kept across reads so the sine stays continuous between buffers.
	 */
	private int sample = 0;

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	/** A 440 Hz tone recorded and encoded into 29-byte frames decodes back with similar energy. */
	@Test
	public void toneSurvivesEncodeAndDecode() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, sample++) {
					// At 8000 samples a second a 440 Hz sine repeats about every 18.2 samples;
					// amplitude 8000 stays well inside the short range.
					data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 8000.0));
				}
				return size;
			}
		});
		SpeexVoiceEngine recorder = new SpeexVoiceEngine();
		SpeexVoiceEngine player = new SpeexVoiceEngine();
		recorder.startRecording();
		player.startPlayer();
		double in = 0, out = 0;
		for (int frame = 0; frame < 50; frame++) {
			byte[] encoded = recorder.readAndEncode();
			assertEquals(29, encoded.length);
			player.decodeAndPlay(encoded.clone());
			if (frame >= 10) { // past the codec's start-up
				for (short s : recorder.recordBuffer) in += s * (double) s;
				for (short s : player.playBuffer) out += s * (double) s;
			}
		}
		recorder.stopRecording();
		player.stopPlayer();
		// Sums of squared samples from frame 10 on must agree within a factor of two either way: a
		// ratio of 0.8 passes, 0.4 fails.
		assertTrue("energy ratio " + out / in, out > 0.5 * in && out < 2 * in);
	}

	/** A voice file shorter than one 29-byte frame plays and ends. */
	@Test
	public void fileShorterThanAFramePlaysToItsEnd() throws Exception {
		File file = File.createTempFile("voice", ".tmf");
		Files.write(file.toPath(), new byte[10]);
		AudioFilePlayer player = new AudioFilePlayer(file.getPath());
		player.start();
		long end = System.currentTimeMillis() + 5000;
		// playing is read by reflection; the loop allows the player thread 5 seconds, so a player
		// that never stops fails rather than hangs.
		while ((Boolean) ReflectionHelpers.getField(player, "playing") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue("still playing", !(Boolean) ReflectionHelpers.getField(player, "playing"));
	}
}
