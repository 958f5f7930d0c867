/*
 * Walks the menu with real key presses. Entries 0 to 5 wrap at both ends; entry 2 opens the
 * ranking (state 14), 3 the settings (state 9) and 4 the help (state 8), and a soft key or FIRE
 * leads back to the menu (state 4). The sound test also starts games, to check that musicOn, as
 * set in settings, decides whether the music Player starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menu and the screens it opens: ranking, settings and help. Each test ends on the menu. */
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.pay();
    }

    private static int menuIndex() throws Exception {
        return Phone.of(Phone.screen, "menuIndex");
    }

    private static void choose(int entry) throws Exception {
        // Only DOWN is pressed, so earlier entries are reached by wrapping past 5.
        while (menuIndex() != entry) {
            Phone.press(Phone.DOWN);
            Phone.frames(1);
        }
        Phone.press(Phone.FIRE);
    }

    private static boolean musicPlaying() throws Exception {
        return ((Player) Phone.get(Phone.screen, "music")).getState() == Player.STARTED;
    }

    @Test
    public void menuMovesWrapsAndChooses() throws Exception {
        while (menuIndex() != 0) {
            Phone.press(Phone.DOWN);
            Phone.frames(1);
        }
        Phone.press(Phone.UP);
        Phone.frames(2);
        assertEquals(5, menuIndex());
        Phone.press(Phone.DOWN);
        Phone.frames(2);
        assertEquals(0, menuIndex());
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
            Phone.frames(2);
        }
        // After three DOWN presses the cursor sits on entry 3, and the left soft key opens it just
        // as FIRE does in choose.
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(9, 2);
        Phone.press(Phone.FIRE);
        Phone.await(4, 2);
    }

    @Test
    public void rankingShowsTheFiveBestAndReturns() throws Exception {
        choose(2);
        Phone.await(14, 2);
        String[] names = (String[]) Phone.get(Phone.screen, "str_rank");
        int[] scores = (int[]) Phone.get(Phone.screen, "nums_rank");
        int[] defaults = {30000, 20000, 10000, 5000, 2000};
        for (int i = 0; i < 5; i++) {
            assertEquals("AAA", names[i]);
            assertEquals(defaults[i], scores[i]);
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(4, 2);
    }

    @Test
    public void soundSettingIsWhatPlayReads() throws Exception {
        choose(3);
        Phone.await(9, 2);
        Phone.press(Phone.RIGHT);
        Phone.frames(2);
        assertFalse((Boolean) Phone.getStatic("GameCanvas", "musicOn"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(4, 2);
        Phone.newGame();
        Phone.frames(5);
        // With musicOn false, the new game's music Player has not started five frames in.
        assertFalse(musicPlaying());

        Phone.press(Phone.LEFT_SOFT);
        Phone.await(4, 2);
        choose(3);
        Phone.await(9, 2);
        // LEFT turns sound back on, and the right soft key leaves settings with it kept, so both
        // soft keys keep the change.
        Phone.press(Phone.LEFT);
        Phone.frames(2);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(4, 2);
        // Entry 1 returns to the game left above, state 5, and the music starts again.
        choose(1);
        Phone.await(5, 2);
        Phone.frames(3);
        assertTrue(musicPlaying());
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(4, 2);
        assertFalse(musicPlaying());
    }

    @Test
    public void helpTabsChangeAndLongTextScrolls() throws Exception {
        choose(4);
        Phone.await(8, 2);
        String[][] help = (String[][]) Phone.getStatic("GameData", "helpTexts");
        Phone.press(Phone.LEFT);
        Phone.frames(2);
        // LEFT lands on tab 3, and two RIGHT presses from there reach tab 1, so RIGHT wraps past
        // the last tab. currentItems is the help table's own row.
        assertEquals(3, Phone.of(Phone.screen, "tabIndex"));
        assertSame(help[3], Phone.get(Phone.screen, "currentItems"));
        Phone.press(Phone.RIGHT);
        Phone.frames(2);
        Phone.press(Phone.RIGHT);
        Phone.frames(2);
        assertSame(help[1], Phone.get(Phone.screen, "currentItems"));

        // Held down, the text scrolls until its last eight lines show.
        Phone.hold(Phone.DOWN, 30);
        Phone.frames(1);
        assertEquals(help[1].length - 8, Phone.of(Phone.screen, "scrollOffset"));
        Phone.press(Phone.UP);
        Phone.frames(2);
        assertEquals(help[1].length - 9, Phone.of(Phone.screen, "scrollOffset"));
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(4, 2);
    }
}
