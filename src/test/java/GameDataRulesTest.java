/*
 * Checks GameData's fixed-point sine and cosine against Math, and checks that accessRecord reads
 * and replaces whole records in the in-memory store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** The angle tables and the record store. */
public class GameDataRulesTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static int angle(String rule, int degree) throws Exception {
        return Phone.number(Phone.call("GameData", rule, degree));
    }

    @Test
    public void sineAndCosineFoldEveryQuadrant() throws Exception {
        // Angles run to 720, so angles past a full turn are checked too. Results are scaled by
        // 10000 and may differ by 1, so sin 30 must read 5000 ± 1.
        for (int degree = 0; degree <= 720; degree++) {
            double radians = Math.toRadians(degree);
            assertEquals("sin " + degree, 10000 * Math.sin(radians), angle("sin", degree), 1);
            assertEquals("cos " + degree, 10000 * Math.cos(radians), angle("cos", degree), 1);
        }
    }

    private static byte[] record(boolean read, byte[] data, String store) throws Exception {
        return (byte[]) Phone.call("GameData", "accessRecord", read, data, store);
    }

    @Test
    public void recordsAreReplacedWholeAndReadBack() throws Exception {
        // A store that was never written reads back as null.
        assertNull(record(true, null, "rules"));
        record(false, new byte[] {1, 2, 3}, "rules");
        assertArrayEquals(new byte[] {1, 2, 3}, record(true, null, "rules"));
        // This one-byte write replaces the whole three-byte record.
        record(false, new byte[] {4}, "rules");
        assertArrayEquals(new byte[] {4}, record(true, null, "rules"));
        // Nothing to save leaves the store as it was.
        assertNull(record(false, null, "rules"));
        assertArrayEquals(new byte[] {4}, record(true, null, "rules"));
    }
}
