/*
 * Builds the audio-end control frame with an empty payload, passing the same frame type to the
 * superclass that getFrameType returns.
 */
package mobi.normerio.lib.wire.data;

public class ControlFrameAudioEnd extends MediaFrame {

  public ControlFrameAudioEnd(int sessionId, short sequenceNum) {
    super(sessionId, FrameType.CONTROL_AUDIO_END, sequenceNum, new byte[0], 0, (short)0);

  }

  @Override
  public FrameType getFrameType() {
    return FrameType.CONTROL_AUDIO_END;
  }

}
