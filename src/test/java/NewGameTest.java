/*
 * Starts a game from the menu and checks what that spends and loads: the limit record after one
 * start, every sprite and image the intro needs, the further ones loaded once play begins, and a
 * start with isVIPPlayer at 1 that ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class NewGameTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.pay();
    }

    /** Fails unless the sprite is loaded and its image holds whole frames. */
    private static void assertLoaded(Object sprite) throws Exception {
        assertNotNull(sprite);
        Image image = (Image) Phone.get(sprite, "image");
        int frames = Phone.of(sprite, "frameCount");
        // Frames are stacked down the image, so its height must be a whole number of frameHeight
        // rows: 4 frames of 16 need a 64-pixel image.
        assertEquals(image.getHeight(), frames * Phone.of(sprite, "frameHeight"));
    }

    private static void assertLoaded(String field, int... indices) throws Exception {
        Object[] sprites = (Object[]) Phone.get(Phone.screen, field);
        for (int i : indices) {
            assertLoaded(sprites[i]);
        }
    }

    @Test
    public void newGameSpendsATrialLoadsEveryResourceAndPlays() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.await(2, 2);
        // One start leaves 29 in the limit record.
        assertArrayEquals(new byte[] {29}, (byte[]) Phone.call("GameData", "accessRecord", true, null, "limit"));
        Phone.await(7, 10);
        // The intro tells of the first stage.
        assertEquals(0, Phone.of("GameCanvas", "stage"));
        assertLoaded("planeSprites", 0);
        assertLoaded("superPlaneSprites", 0);
        assertLoaded("enemySprites", 0, 1, 2, 3, 4, 5, 8);
        assertLoaded("bulletSprites", 3, 4, 5, 6, 7, 8, 9, 10);
        assertLoaded("itemSprites", 0, 1, 2, 3, 4);
        assertLoaded(Phone.get(Phone.screen, "burstEffect"));
        assertLoaded(Phone.get(Phone.screen, "hurtEffect"));
        for (Object flame : (Object[]) Phone.getStatic("GameCanvas", "flameSprites")) {
            assertLoaded(flame);
        }
        for (String image : new String[] {"digitImage", "hpFrameImage", "bombImage"}) {
            assertNotNull(Phone.get(Phone.screen, image));
        }

        Phone.press(Phone.FIRE);
        Phone.await(5, 2);
        // These enemy sprites and the layer images are checked only after play begins at state 5.
        assertLoaded("enemySprites", 11, 12, 13);
        for (Object layer : (Object[]) Phone.get(Phone.screen, "layerImages")) {
            assertNotNull(layer);
        }

        // The last trial start ends the MIDlet.
        Phone.press(Phone.LEFT_SOFT);
        Phone.await(4, 2);
        // isVIPPlayer is set to 1 on the screen before the next start from the menu; after that
        // start the limit record reads 0, down from 29.
        Phone.set(Phone.screen, "isVIPPlayer", (byte) 1);
        Phone.press(Phone.UP);
        Phone.frames(2);
        Phone.press(Phone.FIRE);
        Phone.frames(3);
        assertNull(Phone.running());
        assertArrayEquals(new byte[] {0}, (byte[]) Phone.call("GameData", "accessRecord", true, null, "limit"));
    }
}
