/*
 * Pauses a running game in two ways. The right soft key switches between play (state 5) and the
 * pause screen (state 17), and the host's pauseApp also leaves the game in 17.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Pausing and continuing a game in progress. Each test starts and ends in play. */
public class PauseTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.pay();
        Phone.newGame();
    }

    @Test
    public void pauseFromTheKeyOrTheHost() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(17, 2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(5, 2);

        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(17, Phone.state());
        // startApp does not resume play: three frames later the game still sits on the pause
        // screen.
        MIDletBridge.getMIDletAccess().startApp();
        Phone.frames(3);
        assertEquals(17, Phone.state());
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(4, 2);
        // Leaving the pause screen puts the menu cursor on entry 1, so a bare FIRE resumes the
        // game.
        assertEquals(1, Phone.of(Phone.screen, "menuIndex"));
        Phone.press(Phone.FIRE);
        Phone.await(5, 2);
    }

    @Test
    public void continueResumesTheGameInProgress() throws Exception {
        Object player = Phone.player();
        Phone.setStatic("GameCanvas", "score", 1234);
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(4, 2);
        Phone.press(Phone.FIRE);
        Phone.await(5, 2);
        assertSame(player, Phone.player());
        // The score can rise while play goes on, so it is checked with >=.
        assertTrue(Phone.of("GameCanvas", "score") >= 1234);
    }
}
