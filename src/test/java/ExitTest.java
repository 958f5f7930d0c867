/*
 * From the menu as pay leaves it, UP moves to the exit entry, and FIRE there ends the MIDlet
 * within three frames.
 */
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

public class ExitTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.pay();
    }

    @Test
    public void exitEntryEndsTheMidlet() throws Exception {
        Phone.press(Phone.UP);
        Phone.frames(2);
        Phone.press(Phone.FIRE);
        Phone.frames(3);
        assertNull(Phone.running());
    }
}
