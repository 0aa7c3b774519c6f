package codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.normerio.lib.phone.GlobalizedNumber;
import parsing.DecodeException;

@RunWith(RobolectricTestRunner.class)
public class NumberCodecTest {
    @Test
    public void numbersComeBackInOrderAndGarbageIsRejected() throws Exception {
        GlobalizedNumber[] numbers = {new GlobalizedNumber("us", "6505550101"), new GlobalizedNumber("fb", "100004"),
                new GlobalizedNumber("de", "301234567")};
        assertArrayEquals(numbers, NumberCodec.decode(NumberCodec.encode(numbers)));
        // a number cut off in the middle, and a number field that holds an int instead of a message
        assertThrows(DecodeException.class, () -> NumberCodec.decode("Cgx1cw=="));
        assertThrows(DecodeException.class, () -> NumberCodec.decode("CAE="));
    }
}
