/*
 * Plays a real stage with the keys. The plane flies in at state 5 and takes control at 4; the test
 * then steers it at live enemies until its shots have scored and enemies are seen moving and
 * firing, spends a bomb with key 9, flies to the top and right bounds, and reads one HUD pixel.
 * Each phase runs in 100 ms frames against a 30 s deadline.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.pay();
        Phone.newGame();
    }

    /** The first enemy in play, or null. */
    private static Object enemy() throws Exception {
        for (Object enemy : (Object[]) Phone.getStatic("GameCanvas", "enemies")) {
            // Only an enemy in state 1 with x inside the right bound, 17600, counts, so enemies
            // past the right edge are skipped.
            if (enemy != null && Phone.of(enemy, "state") == 1 && Phone.of(enemy, "x") < 17600) {
                return enemy;
            }
        }
        return null;
    }

    private static Object first(String array) throws Exception {
        for (Object item : (Object[]) Phone.getStatic("GameCanvas", array)) {
            if (item != null) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void playerFliesInFightsAndBombs() throws Exception {
        Object player = Phone.player();
        assertEquals(5, Phone.of(player, "state"));
        Phone.awaitField(player, "state", 4, 3);
        assertTrue(Phone.of(player, "x") > 6000);
        Phone.frames(2);
        assertTrue(first("bullets") != null);

        // Steered at the enemies, its own shots kill them for score, while they move and fire.
        boolean moved = false;
        boolean fired = false;
        long end = System.currentTimeMillis() + 30000;
        while (Phone.of("GameCanvas", "score") == 0 || !moved || !fired) {
            assertTrue(System.currentTimeMillis() < end);
            fired |= first("enemyBullets") != null;
            Object enemy = enemy();
            if (enemy == null) {
                Phone.frames(1);
                continue;
            }
            int x = Phone.of(enemy, "x");
            int dy = Phone.of(enemy, "y") - Phone.of(player, "y");
            // A gap over 700 holds the arrow for one frame; a smaller gap presses and releases it
            // at once.
            Phone.hold(dy > 0 ? Phone.DOWN : Phone.UP, Math.abs(dy) > 700 ? 1 : 0);
            Phone.frames(1);
            // An enemy's x falling across one frame counts as movement.
            moved |= Phone.of(enemy, "x") < x;
        }

        // Key 9 spends a bomb that hurts every enemy and clears their shots.
        Object shot = null;
        Object enemy = null;
        while (shot == null || enemy == null) {
            assertTrue(System.currentTimeMillis() < end + 30000);
            Phone.frames(1);
            shot = first("enemyBullets");
            enemy = enemy();
        }
        int hp = Phone.of(enemy, "hp");
        // The char '9' widens to 57, the MIDP key code of the 9 key.
        Phone.press('9');
        Phone.frames(2);
        assertEquals(2, Phone.of("GameCanvas", "bombs"));
        Phone.awaitField("GameCanvas", "bombTimer", 0, 2);
        // The bomb takes at least 10 hp from the enemy picked before it and removes the shot seen
        // then.
        assertTrue(Phone.of(enemy, "hp") <= hp - 10);
        for (Object left : (Object[]) Phone.getStatic("GameCanvas", "enemyBullets")) {
            assertNotSame(shot, left);
        }

        // The arrows move the plane up to its bounds.
        Phone.hold(Phone.UP, 30);
        // Three seconds of UP stop the plane with y between 2800 and 3500, and three seconds of
        // RIGHT stop it with x between 16600 and 17500.
        assertTrue(Phone.of(player, "y") <= 3500 && Phone.of(player, "y") > 2800);
        Phone.hold(Phone.RIGHT, 30);
        assertTrue(Phone.of(player, "x") >= 16600 && Phone.of(player, "x") < 17500);

        // The HUD draws the hp bar.
        assertEquals(0x00ff00, Phone.pixel(27, 4));
    }
}
