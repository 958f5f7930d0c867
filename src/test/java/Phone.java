import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless host, as a phone would, presses keys through the
 * host and reads the running game. The game's classes come from the host's own MIDlet class
 * loader, so they are reached by name.
 */
final class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static MIDlet midlet;

    static Object screen;

    private Phone() {
    }

    static void start() throws Exception {
        Headless.main(new String[] {"GameMIDlet"});
        midlet = MIDletBridge.getCurrentMIDlet();
        screen = get(midlet, "gameCanvas");
    }

    /** The running MIDlet, or null once the game has ended. */
    static MIDlet running() {
        MIDlet current = MIDletBridge.getCurrentMIDlet();
        return current == midlet ? current : null;
    }

    static Class<?> type(String name) throws ClassNotFoundException {
        return midlet.getClass().getClassLoader().loadClass(name);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object getStatic(String type, String name) throws Exception {
        return field(type(type), name).get(null);
    }

    static void setStatic(String type, String name, Object value) throws Exception {
        field(type(type), name).set(null, value);
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    static Object call(Object target, String name) throws Exception {
        Method m = target.getClass().getDeclaredMethod(name);
        m.setAccessible(true);
        return m.invoke(target);
    }

    static int state() throws Exception {
        return number(get(screen, "state"));
    }

    static void press(int keyCode) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    static void hold(int keyCode, int frames) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        Thread.sleep(frames * 100L);
        display.keyReleased(keyCode);
    }

    /** Waits up to the given seconds for the game to reach the state. */
    static void await(int wanted, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (state() != wanted) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("state " + state() + ", wanted " + wanted);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the game run the given number of frames. */
    static void frames(int count) throws InterruptedException {
        Thread.sleep(count * 100L);
    }

    /** Sets the billing stand-in to answer paid and sends from the cover until the menu opens. */
    static void pay() throws Exception {
        setStatic("Downloader", "paid", true);
        await(11, 10);
        press(FIRE);
        await(4, 10);
    }
}
