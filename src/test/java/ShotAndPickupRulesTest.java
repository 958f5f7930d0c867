/*
 * Drives the game's shots and pickups through the Phone harness, which builds objects by class
 * name, reads and sets their fields and runs their update step, then checks speeds, positions, hit
 * points and counters. The plane is rebuilt before each test, so every test sees it afresh. The
 * tests place enemies, shots and pickups on the plane's spot at 10000, 8000 so that one update
 * makes them touch.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** What shots and pickups do to the plane and the enemies they touch. */
public class ShotAndPickupRulesTest {

    private static Object player;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void newPlane() throws Exception {
        // A fresh plane for each test keeps hit points and the blink timer from leaking between
        // tests.
        player = Phone.newPlane();
    }

    private static Object shot(int x, int y, boolean players) throws Exception {
        // Builds a motionless shot (speed 0, angle 0) at the given point; players says which side
        // fired it.
        return Phone.make("Bullet", x, y, (byte) 6, (byte) 3, 0, 0, players);
    }

    @Test
    public void shotsFlyTheirAngleOrAtThePlane() throws Exception {
        Object left = Phone.make("Bullet", 5000, 5000, (byte) 3, (byte) 1, 1000, 180, true);
        assertEquals(-1000, Phone.of(left, "dx"));
        assertEquals(0, Phone.of(left, "dy"));
        // An angle of -1 aims at the plane. From 13000, 4000 the plane lies -3000, 4000 away, a
        // length of 5000, so speed 500 scales that to -300, 400.
        Object aimed = Phone.make("Bullet", 10000 + 3000, 8000 - 4000, (byte) 6, (byte) 1, 500, -1, false);
        assertEquals(-300, Phone.of(aimed, "dx"));
        assertEquals(400, Phone.of(aimed, "dy"));
        Phone.call(left, "update");
        // One update moves x by dx: 5000 - 1000 = 4000.
        assertEquals(4000, Phone.of(left, "x"));
        // A shot is gone once it leaves the field.
        Phone.set(left, "x", -1000);
        Phone.call(left, "update");
        assertEquals(0, Phone.of(left, "state"));
    }

    @Test
    public void aPlayersShotHurtsOneEnemyOnly() throws Exception {
        Object[] enemies = (Object[]) Phone.getStatic("GameCanvas", "enemies");
        for (int i = 0; i < 2; i++) {
            enemies[i] = Phone.make("EnemyUnit", 2, (byte) 1);
            Phone.set(enemies[i], "x", 12000);
            Phone.set(enemies[i], "y", 5000);
        }
        Phone.setStatic("GameCanvas", "enemyCount", (byte) 2);
        Object shot = shot(12000, 5000, true);
        // Both enemies overlap the shot, yet only the first loses hit points, 5 down to 2, and the
        // shot is spent on it.
        Phone.call(shot, "update");
        assertEquals(0, Phone.of(shot, "state"));
        assertEquals(2, Phone.of(enemies[0], "hp"));
        assertEquals(5, Phone.of(enemies[1], "hp"));
    }

    @Test
    public void anEnemyShotHurtsThePlaneOnlyOnceItStopsBlinking() throws Exception {
        Object shot = shot(10000, 8000, false);
        // A new plane is still blinking, so this hit uses up the shot but leaves 20 hit points.
        Phone.call(shot, "update");
        assertEquals(0, Phone.of(shot, "state"));
        assertEquals(20, Phone.of(player, "hp"));

        // Once the timer is cleared, a hit costs 3 and restarts the blink timer at 9.
        Phone.set(player, "hurtTimer", (byte) 0);
        Phone.call(shot(10000, 8000, false), "update");
        assertEquals(17, Phone.of(player, "hp"));
        assertEquals(9, Phone.of(player, "hurtTimer"));
    }

    private static Object pickup(int kind, int value) throws Exception {
        Object pickup = Phone.make("Pickup", 10000, 8000, kind, value);
        // One update on the plane's spot collects the pickup at once.
        Phone.call(pickup, "update");
        return pickup;
    }

    @Test
    public void pickupsHealArmUpgradeAndScoreWithinTheirCaps() throws Exception {
        Phone.set(player, "hp", (short) 15);
        // Healing 10 from 15 stops at the cap of 20.
        assertEquals(0, Phone.of(pickup(0, 10), "state"));
        assertEquals(20, Phone.of(player, "hp"));

        Phone.setStatic("GameCanvas", "bombs", (byte) 2);
        // Two bomb pickups starting from 2 still leave 3, the cap.
        pickup(1, 1);
        pickup(1, 1);
        assertEquals(3, Phone.of("GameCanvas", "bombs"));

        // A weapon pickup raises the level and turns the plane's first part into kind 4 with
        // damage 15.
        pickup(2, 0);
        Object part = ((Object[]) Phone.get(player, "parts"))[0];
        assertEquals(1, Phone.of("GameCanvas", "weaponLevels"));
        assertEquals(4, Phone.of(part, "kind"));
        assertEquals(15, Phone.of(part, "damage"));

        // A score pickup shows its value for ten frames.
        Object score = pickup(3, 700);
        assertEquals(700, Phone.of("GameCanvas", "score"));
        assertEquals(2, Phone.of(score, "state"));
        // The collecting update is followed by nine more that keep the value shown; the next one
        // removes it.
        for (int i = 0; i < 9; i++) {
            Phone.call(score, "update");
        }
        assertEquals(2, Phone.of(score, "state"));
        Phone.call(score, "update");
        assertEquals(0, Phone.of(score, "state"));
    }

    @Test
    public void pickupsBounceOffTheWallsUntilTheirBouncesRunOut() throws Exception {
        Object pickup = Phone.make("Pickup", 1000, 10000, 0, 10);
        Phone.set(pickup, "dx", (short) -300);
        // From x 1000 moving left the pickup meets the wall, dx flips to 300 and one bounce is
        // used, leaving 5.
        Phone.call(pickup, "update");
        assertEquals(300, Phone.of(pickup, "dx"));
        assertEquals(5, Phone.of(pickup, "bounces"));

        // With none left it flies on through the wall and is gone.
        Phone.set(pickup, "bounces", (byte) 0);
        Phone.set(pickup, "dx", (short) -300);
        // Five updates carry it past the wall with dx unchanged.
        for (int i = 0; i < 5; i++) {
            Phone.call(pickup, "update");
        }
        assertEquals(-300, Phone.of(pickup, "dx"));
        assertEquals(0, Phone.of(pickup, "state"));
    }
}
