/*
 * Calls destroyApp through the host and checks that the host no longer reports the game's MIDlet
 * as current.
 */
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class DestroyTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void destroyAppEndsTheMidlet() throws Exception {
        MIDletBridge.getMIDletAccess().destroyApp(true);
        assertNull(Phone.running());
    }
}
