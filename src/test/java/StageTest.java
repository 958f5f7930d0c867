import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class StageTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.pay();
        // The game starts at its second stage.
        Phone.setStatic("GameData", "firstStage", (byte) 2);
        Phone.newGame();
    }

    /** Shoots down every enemy as it comes, until the stage is over. */
    private static void clearStage() throws Exception {
        long end = System.currentTimeMillis() + 90000;
        while (Phone.state() == 5) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("stage not cleared");
            }
            for (Object enemy : (Object[]) Phone.getStatic("GameCanvas", "enemies")) {
                if (enemy != null && Phone.of(enemy, "state") == 1) {
                    Phone.call("GameCanvas", "damageEnemy", enemy, (byte) 100);
                }
            }
            Phone.frames(1);
        }
    }

    @Test
    public void clearedStagesLeadToTheNextIntroThenTheWin() throws Exception {
        assertEquals(2, Phone.of("GameCanvas", "stage"));
        clearStage();
        Phone.await(7, 5);
        // The intro of the third stage shows while stage still counts the second.
        assertEquals(2, Phone.of("GameCanvas", "stage"));
        Phone.press(Phone.FIRE);
        Phone.await(5, 2);
        assertEquals(3, Phone.of("GameCanvas", "stage"));
        clearStage();
        Phone.await(12, 5);
    }
}
