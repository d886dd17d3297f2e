import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts TruckMIDlet in MicroEmulator, display-less, as the host does, and drives it with the phone's keys. */
abstract class MidletTestBase
{
    /**
     * STAR and POUND are the MIDP key codes for * and #. The negative values are device codes for
     * the arrows, fire and soft key.
     */
    static final int UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62, FIRE = -26, SOFT = -1, STAR = 42, POUND = 35;

    /**
     * This runs once per JVM before any MIDlet starts, so every run begins with empty record
     * stores in a fresh temporary directory.
     */
    static
    {
        try
        {
            // "--rms file" keeps record stores under user.home
            System.setProperty("user.home", Files.createTempDirectory("truck").toString());
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    TruckMIDlet midlet;

    /** Starts the MIDlet; extra host arguments go before its class name. */
    void start(String... extra) throws Exception
    {
        String[] args = { "--usesystemclassloader", "--device", "phone/device.xml" };
        // Extras go in at index 3, after the fixed arguments, and the class name goes last. For
        // example, start("--rms", "file") gives [--usesystemclassloader, --device,
        // phone/device.xml, --rms, file, TruckMIDlet].
        args = Arrays.copyOf(args, args.length + extra.length + 1);
        System.arraycopy(extra, 0, args, 3, extra.length);
        args[args.length - 1] = "TruckMIDlet";
        Headless.main(args);
        midlet = (TruckMIDlet) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and leaves the splash screen with a key. */
    MenuCanvas startMenu(String... extra) throws Exception
    {
        start(extra);
        waitFor("splash", () -> current() instanceof SplashCanvas);
        display().keyPressed(FIRE);
        return menu("Main menu");
    }

    @After
    public void destroy() throws Exception
    {
        // A MIDlet whose context is already gone is not destroyed a second time.
        if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null)
        {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    /** The host's side of the display: it hands keys to the current canvas. */
    DisplayAccess display()
    {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        // This polls every 10 ms for up to 10 s and fails with the name of the awaited condition.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10))
        {
            if (condition.call())
            {
                return;
            }
        }
        fail("never came: " + what);
    }

    /** Waits for the menu with this title. */
    MenuCanvas menu(String title) throws Exception
    {
        waitFor(title, () -> current() instanceof MenuCanvas && title.equals(get(current(), "title")));
        return (MenuCanvas) current();
    }

    GameScreen game() throws Exception
    {
        waitFor("game", () -> current() instanceof GameScreen && (Boolean) get(current(), "ready"));
        return (GameScreen) current();
    }

    /** Holds a key on the current canvas across a frame, then lets a frame pass without it. */
    void hold(int key, long millis) throws Exception
    {
        // Keys are only sent once the current canvas reports ready. The 120 ms after release lets
        // a frame pass, so the next press is seen as new.
        waitFor("ready", () -> (Boolean) get(current(), "ready"));
        DisplayAccess keys = display();
        keys.keyPressed(key);
        Thread.sleep(millis);
        keys.keyReleased(key);
        Thread.sleep(120);
    }

    void hold(int key) throws Exception
    {
        hold(key, 130);
    }

    static List<String> items(MenuCanvas menu) throws Exception
    {
        String[] labels = (String[]) get(menu, "labels");
        // The labels array can be longer than the menu; only the first itemCount entries are
        // items.
        return Arrays.asList(labels).subList(0, (Integer) get(menu, "itemCount"));
    }

    /** Moves down to the item with this label and selects it. */
    void choose(MenuCanvas menu, String label) throws Exception
    {
        int index = items(menu).indexOf(label);
        assertTrue(label + " in " + items(menu), index >= 0);
        // This only ever moves down. Items above the selection are reached because the menu wraps
        // around.
        while ((Integer) get(menu, "selectedIndex") != index)
        {
            hold(DOWN);
        }
        hold(FIRE);
    }

    static Trailer truck(GameScreen game) throws Exception
    {
        return (Trailer) get(game, "truck");
    }

    static long timeRemaining(GameScreen game) throws Exception
    {
        return (Long) get(game, "timeRemaining");
    }

    static Object get(Object object, String name) throws Exception
    {
        // getDeclaredField sees only fields declared on the object's own class, not those
        // inherited from a superclass.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }
}
