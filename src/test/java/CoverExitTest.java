/*
 * Waits up to ten seconds for the cover, state 11, and checks that its right soft key ends the
 * MIDlet within three frames.
 */
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class CoverExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void rightSoftKeyOnTheCoverEndsTheMidlet() throws Exception {
        Phone.await(11, 10);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.frames(3);
        assertNull(Phone.running());
    }
}
