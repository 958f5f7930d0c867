/*
 * Checks three rules of the game's actors on real Bullet objects: box overlap in collidesWith, the
 * field bounds in isOutOfBounds and its bit-masked form isOutsideEdges, and the speed split that
 * aimAt writes into dx and dy. Phone.start must run first so that the game's classes can be loaded
 * by name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Collisions, bounds and aiming, on the game's own actors. */
public class ActorRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** A still shot with a 500 by 500 hit box. */
    private static Object actor(int x, int y) throws Exception {
        return Phone.make("Bullet", x, y, (byte) 0, (byte) 1, 0, 0, false);
    }

    private static boolean test(Object actor, String rule, Object... args) throws Exception {
        return (Boolean) Phone.call(actor, rule, args);
    }

    @Test
    public void boxesCollideOnlyWhenTheyOverlap() throws Exception {
        // With a at 5000, a gap of 1000 on either axis misses and a gap of 999 hits. So (4001,
        // 4001) overlaps on both axes, while (5999, 6000) fails on y.
        Object a = actor(5000, 5000);
        assertFalse(test(a, "collidesWith", actor(6000, 5000)));
        assertTrue(test(a, "collidesWith", actor(5999, 5000)));
        assertFalse(test(a, "collidesWith", actor(5999, 6000)));
        assertTrue(test(a, "collidesWith", actor(4001, 4001)));
    }

    @Test
    public void boundsAreLeftWholeExceptOnTheRight() throws Exception {
        // Left and top count as out only past -500, while the right counts as out at the first
        // unit past 17600.
        assertFalse(test(actor(-499, 100), "isOutOfBounds"));
        assertTrue(test(actor(-501, 100), "isOutOfBounds"));
        assertFalse(test(actor(17600, 100), "isOutOfBounds"));
        assertTrue(test(actor(17601, 100), "isOutOfBounds"));
        assertTrue(test(actor(100, -501), "isOutOfBounds"));
        assertTrue(test(actor(100, 21301), "isOutOfBounds"));

        // Only the edges named by the bits count: left 1, top 2, bottom 4, right 8.
        Object right = actor(17601, 100);
        assertFalse(test(right, "isOutsideEdges", 7));
        assertTrue(test(right, "isOutsideEdges", 8));
        Object top = actor(100, -501);
        assertFalse(test(top, "isOutsideEdges", 13));
        assertTrue(test(top, "isOutsideEdges", 2));
    }

    @Test
    public void aimingSplitsTheSpeedTowardTheTarget() throws Exception {
        Object shooter = actor(0, 0);
        // Worked: the target is 300 right and 400 up, 500 away, so a speed of 1000 splits into
        // 1000*300/500 = 600 and 1000*-400/500 = -800.
        Phone.call(shooter, "aimAt", 1000, actor(300, -400));
        assertEquals(600, Phone.of(shooter, "dx"));
        assertEquals(-800, Phone.of(shooter, "dy"));
        // Across the whole field the squares still fit.
        Phone.call(shooter, "aimAt", 1000, actor(17600, 20800));
        assertEquals(1000 * 17600 / 27247, Phone.of(shooter, "dx"));
        // On the target itself it flies left.
        Phone.call(shooter, "aimAt", 10, actor(0, 0));
        assertEquals(-10, Phone.of(shooter, "dx"));
        assertEquals(0, Phone.of(shooter, "dy"));
    }
}
