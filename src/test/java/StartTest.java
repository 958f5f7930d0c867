import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void coverOpensTheMenuOnlyOncePaid() throws Exception {
        // The logos hand over to the cover by themselves.
        Phone.await(11, 10);
        String[][] help = (String[][]) Phone.getStatic("GameData", "helpTexts");
        assertEquals(4, help.length);
        for (String[] tab : help) {
            assertTrue(tab.length > 0);
        }

        // Unpaid, the sends fail and the cover comes back.
        Phone.press(Phone.FIRE);
        Phone.frames(3);
        Phone.await(11, 10);
        assertEquals(0, Phone.of(Phone.screen, "sms_num"));

        Phone.pay();
        assertEquals(4, Phone.of(Phone.screen, "sms_num"));
    }
}
