import java.awt.image.BufferedImage;
import java.lang.invoke.MethodType;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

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
        Headless.main(new String[] {"--rms", "memory", "GameMIDlet"});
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

    /** Reads a field of the game: a static one when the target is a class name. */
    static Object get(Object target, String name) throws Exception {
        if (target instanceof String) {
            return field(type((String) target), name).get(null);
        }
        return field(target.getClass(), name).get(target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    static Object getStatic(String type, String name) throws Exception {
        return get(type, name);
    }

    static void setStatic(String type, String name, Object value) throws Exception {
        field(type(type), name).set(null, value);
    }

    static int number(Object value) {
        return ((Number) value).intValue();
    }

    /** A whole-number field of the game. */
    static int of(Object target, String name) throws Exception {
        return number(get(target, name));
    }

    private static boolean fits(Executable member, Object[] args) {
        Class<?>[] params = member.getParameterTypes();
        if (params.length != args.length) {
            return false;
        }
        for (int i = 0; i < params.length; i++) {
            Class<?> param = params[i].isPrimitive() ? MethodType.methodType(params[i]).wrap().returnType() : params[i];
            if (args[i] == null ? params[i].isPrimitive() : !param.isInstance(args[i])) {
                return false;
            }
        }
        member.setAccessible(true);
        return true;
    }

    /** Calls a method of the game: a static one when the target is a class name. */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof String ? type((String) target) : target.getClass();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && fits(m, args)) {
                    return m.invoke(target instanceof String ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Builds one of the game's objects. */
    static Object make(String type, Object... args) throws Exception {
        for (Constructor<?> c : type(type).getDeclaredConstructors()) {
            if (fits(c, args)) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(type);
    }

    /** The colour of a pixel on the phone's screen. */
    static int pixel(int x, int y) throws Exception {
        Object display = DeviceFactory.getDevice().getDeviceDisplay();
        EmulatorContext context = (EmulatorContext) field(display.getClass(), "context").get(display);
        BufferedImage image = (BufferedImage) ((J2SEMutableImage) context.getDisplayComponent().getDisplayImage()).getImage();
        return image.getRGB(x, y) & 0xffffff;
    }

    static int state() throws Exception {
        return of(screen, "state");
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

    /**
     * Waits up to the given seconds for the game to reach the state, then lets the frame that set
     * it finish.
     */
    static void await(int wanted, int seconds) throws Exception {
        awaitField(screen, "state", wanted, seconds);
        frames(1);
    }

    /** Waits up to the given seconds for a field of the target to reach the value. */
    static void awaitField(Object target, String name, int wanted, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (of(target, name) != wanted) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(name + " " + get(target, name) + ", wanted " + wanted);
            }
            Thread.sleep(20);
        }
    }

    /** Lets the game run the given number of frames. */
    static void frames(int count) throws InterruptedException {
        Thread.sleep(count * 100L);
    }

    static Object player() throws Exception {
        return getStatic("GameCanvas", "player");
    }

    /** Outside play: a new plane at (100, 80) px, no enemies or pickups and a score of 0. */
    static Object newPlane() throws Exception {
        Object plane = make("EnemyUnit", 100, 80);
        setStatic("GameCanvas", "player", plane);
        setStatic("GameCanvas", "enemies", Array.newInstance(type("EnemyUnit"), 20));
        setStatic("GameCanvas", "enemyCount", (byte) 0);
        setStatic("GameCanvas", "pickups", Array.newInstance(type("Pickup"), 10));
        setStatic("GameCanvas", "pickupCount", (byte) 0);
        setStatic("GameCanvas", "score", 0);
        return plane;
    }

    /** From the menu, starts a new game and plays it from the stage intro. */
    static void newGame() throws Exception {
        while (of(screen, "menuIndex") != 0) {
            press(UP);
            frames(1);
        }
        press(FIRE);
        await(7, 10);
        press(FIRE);
        await(5, 2);
    }

    /** Sets the billing stand-in to answer paid and sends from the cover until the menu opens. */
    static void pay() throws Exception {
        setStatic("Downloader", "paid", true);
        await(11, 10);
        press(FIRE);
        await(4, 10);
        // The sender sets the state from its own thread: let it finish.
        frames(2);
    }
}
