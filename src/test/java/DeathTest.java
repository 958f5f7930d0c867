/*
 * Plays a real game to its end. shootDown waits for the plane to be in control (state 4) and done
 * blinking, then applies a shot that puts it in state 6. The ascending name order runs the death
 * test first, so the name-entry test starts from the game-over state 16 that it leaves behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Losing every plane ends the game; a score above the fifth best then gets a name. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DeathTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.pay();
        Phone.newGame();
    }

    /** Waits for the plane to be in control and done blinking, then hits it for all its hp. */
    private static void shootDown() throws Exception {
        Object player = Phone.player();
        Phone.awaitField(player, "state", 4, 5);
        Phone.awaitField(player, "hurtTimer", 0, 5);
        Object shot = Phone.make("Bullet", 0, 0, (byte) 6, (byte) 20, 0, 0, false);
        Phone.call("GameCanvas", "applyAttack", shot);
        assertEquals(6, Phone.of(player, "state"));
    }

    @Test
    public void deathSpendsALifeAndTheLastEndsTheGame() throws Exception {
        Object first = Phone.player();
        shootDown();
        // The downed plane reaches state 0 before a new plane object takes its place, and the new
        // one flies in at state 5.
        Phone.awaitField(first, "state", 0, 3);
        Phone.awaitField("GameCanvas", "lives", 2, 5);
        assertNotSame(first, Phone.player());
        assertEquals(5, Phone.of(Phone.player(), "state"));
        shootDown();
        Phone.awaitField("GameCanvas", "lives", 1, 5);
        shootDown();
        // The third loss, with lives at 1, ends the game in state 16.
        Phone.await(16, 5);
    }

    @Test
    public void highScoreTakesANameAndIsStoredSorted() throws Exception {
        // Worked: the default table is 30000, 20000, 10000, 5000, 2000, so 25000 enters second and
        // 2000 drops out.
        Phone.setStatic("GameCanvas", "score", 25000);
        Phone.frames(6);
        Phone.press(Phone.FIRE);
        Phone.await(15, 2);
        // B, then W one row up, then the blank, then back and A over the blank: "BA_".
        int[] keys = {Phone.RIGHT, Phone.FIRE, Phone.UP, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT,
            Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE, Phone.RIGHT, Phone.FIRE};
        for (int key : keys) {
            Phone.press(key);
            Phone.frames(2);
        }
        assertEquals("BA_", new String((char[]) Phone.get(Phone.screen, "nameChars")));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await(14, 2);

        // The rank record holds five pairs of a UTF name and an int score, best first.
        byte[] stored = (byte[]) Phone.call("GameData", "accessRecord", true, null, "rank");
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(stored));
        String[] names = new String[5];
        int[] scores = new int[5];
        for (int i = 0; i < 5; i++) {
            names[i] = in.readUTF();
            scores[i] = in.readInt();
        }
        assertArrayEquals(new String[] {"AAA", "BA_", "AAA", "AAA", "AAA"}, names);
        assertArrayEquals(new int[] {30000, 25000, 20000, 10000, 5000}, scores);
        // FIRE on the ranking returns to the menu, state 4.
        Phone.press(Phone.FIRE);
        Phone.await(4, 2);
    }
}
