/*
 * The game first shows logos in state 3. The test polls logoFrame every 50 ms, for up to five
 * seconds, until it reaches 25, checks that the logos still show, and then a FIRE press skips to
 * the cover, state 11.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LogoTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void logosShowFirstAndAKeySkipsThem() throws Exception {
        assertEquals(3, Phone.state());
        // The first logo gives way to the second by itself.
        long end = System.currentTimeMillis() + 5000;
        while (Phone.of(Phone.screen, "logoFrame") < 25) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertEquals(3, Phone.state());
        Phone.press(Phone.FIRE);
        Phone.await(11, 2);
    }
}
