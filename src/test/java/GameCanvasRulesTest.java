/*
 * Calls GameCanvas's static rules directly, outside play: damageEnemy and dropItems on built
 * enemies, applyAttack and ramming on the plane, the part tables of a boss and of the plane, and
 * the ranking store. Before each test, newPlane puts in a fresh plane, empty enemy and pickup
 * arrays and a score of 0, so counts and pickup slots start at zero every time.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Damage, drops, boss parts and the ranking table. */
public class GameCanvasRulesTest {

    private static Object player;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Before
    public void newPlane() throws Exception {
        player = Phone.newPlane();
    }

    private static Object enemy(int kind) throws Exception {
        // The byte cast matters. Phone.make matches constructors by each argument's boxed type, so
        // (int, byte) reaches the enemy constructor and not the plane's (int, int) one.
        return Phone.make("EnemyUnit", 2, (byte) kind);
    }

    private static void damage(Object enemy, int amount) throws Exception {
        Phone.call("GameCanvas", "damageEnemy", enemy, (byte) amount);
    }

    /** Kind and value of each pickup dropped so far. */
    private static int[] drops() throws Exception {
        Object[] pickups = (Object[]) Phone.getStatic("GameCanvas", "pickups");
        int count = Phone.of("GameCanvas", "pickupCount");
        int[] found = new int[count * 2];
        for (int i = 0; i < count; i++) {
            found[2 * i] = Phone.of(pickups[i], "kind");
            found[2 * i + 1] = Phone.of(pickups[i], "value");
        }
        return found;
    }

    @Test
    public void hitsHurtUntilTheKillScoresAndDrops() throws Exception {
        Object enemy = enemy(1);
        // Worked: a kind 1 enemy starts at 5 hp, so a hit of 2 leaves 3 and sets hurtTimer to 4.
        damage(enemy, 2);
        assertEquals(3, Phone.of(enemy, "hp"));
        assertEquals(4, Phone.of(enemy, "hurtTimer"));
        // A hit while it still flashes does not restart the flash.
        Phone.set(enemy, "hurtTimer", (byte) 2);
        damage(enemy, 1);
        assertEquals(2, Phone.of(enemy, "hurtTimer"));
        // The hit of 1 left 2 hp, so this hit of 2 kills it: state 6, 50 points, and two pickups,
        // kind 0 worth 10 and kind 3 worth 700.
        damage(enemy, 2);
        assertEquals(6, Phone.of(enemy, "state"));
        assertEquals(50, Phone.of("GameCanvas", "score"));
        assertArrayEquals(new int[] {0, 10, 3, 700}, drops());
    }

    @Test
    public void eachKindDropsItsOwnPickups() throws Exception {
        Phone.call("GameCanvas", "dropItems", enemy(2));
        Phone.call("GameCanvas", "dropItems", enemy(8));
        Phone.call("GameCanvas", "dropItems", enemy(11));
        assertArrayEquals(new int[] {1, 1, 3, 900, 2, 0, 3, 2100}, drops());
    }

    @Test
    public void attacksHurtThePlaneUnlessABombIsGoingOff() throws Exception {
        Phone.setStatic("GameCanvas", "bombTimer", (byte) 3);
        // With bombTimer at 3 the attack is ignored, and the plane keeps its starting 20 hp.
        Phone.call("GameCanvas", "applyAttack", enemy(1));
        assertEquals(20, Phone.of(player, "hp"));
        Phone.setStatic("GameCanvas", "bombTimer", (byte) 0);

        // The second boss pays coins instead.
        Phone.call("GameCanvas", "applyAttack", enemy(12));
        assertEquals(20, Phone.of(player, "hp"));
        assertEquals(5, Phone.of("GameData", "coins"));

        // An enemy that rams the plane hurts it, and takes the plane's own damage.
        Object rammer = enemy(1);
        Phone.set(rammer, "x", Phone.of(player, "x"));
        Phone.set(rammer, "y", Phone.of(player, "y"));
        // Zeroing hurtTimer leaves the plane not blinking, the same condition that DeathTest's
        // shootDown waits for before a hit.
        Phone.set(player, "hurtTimer", (byte) 0);
        Phone.call(rammer, "update");
        // The ram costs the plane 5 of its 20 hp and kills the rammer.
        assertEquals(15, Phone.of(player, "hp"));
        assertEquals(6, Phone.of(rammer, "state"));

        // A shot built with 25 against 15 hp leaves hp at 0, not -10, and marks the plane dead.
        Phone.call("GameCanvas", "applyAttack", Phone.make("Bullet", 0, 0, (byte) 6, (byte) 25, 0, 0, false));
        assertEquals(0, Phone.of(player, "hp"));
        assertEquals(6, Phone.of(player, "state"));
        assertFalse((Boolean) Phone.getStatic("GameCanvas", "alive"));
    }

    @Test
    public void bossesGetAPartForEachMuzzleAndThePlaneItsWeaponLevels() throws Exception {
        Object boss = Phone.make("EnemyUnit", 23, (byte) 13);
        Object[] parts = (Object[]) Phone.get(boss, "parts");
        assertEquals(5, parts.length);
        assertEquals(5, ((short[]) Phone.get(boss, "offsetX")).length);
        assertEquals(10, Phone.of(parts[4], "kind"));
        // Part stores its speed times 100, so a row speed of 12 becomes 1200.
        assertEquals(1200, Phone.of(parts[4], "speed"));

        // The plane's own row equals its first weapon level, and two more levels are the most.
        int[][] levels = {{3, 10, 1200}, {4, 15, 1200}, {5, 20, 1200}, {5, 20, 1200}};
        // The same Part object is read after each raise, so raiseWeaponLevel changes that part's
        // fields in place. The fourth row equals the third because the level stops two steps above
        // the start.
        Object part = ((Object[]) Phone.get(player, "parts"))[0];
        for (int[] level : levels) {
            assertArrayEquals(level, new int[] {Phone.of(part, "kind"), Phone.of(part, "damage"), Phone.of(part, "speed")});
            Phone.call(player, "raiseWeaponLevel");
        }
    }

    @Test
    public void rankingKeepsTheFiveBestSortedInItsStore() throws Exception {
        Object screen = Phone.screen;
        Phone.set(screen, "str_rank", new String[] {"AAA", "BBB", "CCC", "DDD", "EEE", "NEW"});
        Phone.set(screen, "nums_rank", new int[] {900, 500, 700, 500, 100, 600});
        // Worked: 900, 500, 700, 500, 100, 600 come back as 900, 700, 600, 500, 500, so 100 is
        // gone and the sixth slot reads 0 and null. Clearing str_rank first shows that loadRanks
        // rebuilds the names from the store.
        Phone.call(screen, "saveRanks");
        Phone.set(screen, "str_rank", null);
        Phone.call(screen, "loadRanks");
        String[] names = (String[]) Phone.get(screen, "str_rank");
        assertArrayEquals(new int[] {900, 700, 600, 500, 500, 0}, (int[]) Phone.get(screen, "nums_rank"));
        assertEquals("AAA CCC NEW", names[0] + " " + names[1] + " " + names[2]);
        assertNull(names[5]);
    }
}
