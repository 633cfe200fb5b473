package unnamed;

import com.cylatra.dict.ui.MSDictMidlet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test harness: starts the MIDlet ValtaNo.OBrAmC in MicroEmulator's Headless, once per JVM,
 * and works its screens as a user would: key presses and commands on the current screen.
 */
public final class Phone {
    public static MSDictMidlet midlet;

    public static MSDictMidlet start() {
        return start("ValtaNo.OBrAmC");
    }

    public static MSDictMidlet start(String midletClass) {
        // The MIDlet starts once per JVM and is shared by all test classes, so a test must restore
        // any MIDlet state it changes.
        if (midlet == null) {
            // The MIDlet's classes load through the system class loader, the same ones the tests
            // name, so casts and instanceof on its screens hold.
            Headless.main(new String[] {"--usesystemclassloader", midletClass});
            midlet = MSDictMidlet.getInstance();
        }
        return midlet;
    }

    public static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Presses a key on the current screen, a Canvas. */
    public static void key(int keyCode) throws Exception {
        call(current(), "keyPressed", keyCode);
    }

    /** Presses the key of a game action (Canvas.UP, DOWN, FIRE...) on the current screen. */
    public static void game(int gameAction) throws Exception {
        // getKeyCode turns the game action into the device key code that keyPressed expects.
        key(((Canvas) current()).getKeyCode(gameAction));
    }

    /** Chooses the command labelled so on the current screen. */
    public static void command(String label) throws Exception {
        Displayable screen = current();
        Vector commands = (Vector) call(screen, "getCommands");
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (label.equals(c.getLabel())) {
                // The listener is called with the command and screen, as the device would pass
                // them.
                call(call(screen, "getCommandListener"), "commandAction", c, screen);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + screen);
    }

    /** Paints the screen into an image of its size and gives its pixels. */
    public static int[] paint(Canvas screen) throws Exception {
        int w = screen.getWidth(), h = screen.getHeight();
        Image image = Image.createImage(w, h);
        call(screen, "paint", image.getGraphics());
        int[] pixels = new int[w * h];
        // The pixels come out as ARGB, so callers mask with 0xFFFFFF.
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** Waits up to five seconds for the condition to hold. */
    public static void await(BooleanSupplier condition) throws Exception {
        // 100 polls 50 ms apart make five seconds. The check after the loop lets a condition that
        // turned true on the last sleep pass.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out on " + current());
        }
    }

    /* Runs the handler on the phone's event thread, as a key press or command would, and waits for it. */
    private static Object call(Object target, String name, Object... args) throws Exception {
        // Slot 0 holds the return value, slot 1 what was thrown, and slot 2 the done flag.
        Object[] result = new Object[3];
        Display.getDisplay(midlet).callSerially(() -> {
            try {
                result[0] = invoke(target, name, args);
            } catch (Throwable e) {
                // The InvocationTargetException is unwrapped, so the handler's own exception
                // reaches the test.
                result[1] = e instanceof InvocationTargetException ? e.getCause() : e;
            }
            synchronized (result) {
                result[2] = Boolean.TRUE;
                result.notify();
            }
        });
        synchronized (result) {
            // The done flag is checked under the lock, so a notify sent before wait is not lost.
            // The loop covers spurious wakeups, up to 10 waits of one second each.
            for (int i = 0; i < 10 && result[2] == null; i++) {
                result.wait(1000);
            }
        }
        // Exceptions are rethrown as they are and other Throwables wrapped. A missing flag means
        // the handler was still running after ten seconds.
        if (result[1] instanceof Exception) {
            throw (Exception) result[1];
        } else if (result[1] != null) {
            throw new RuntimeException((Throwable) result[1]);
        } else if (result[2] == null) {
            throw new AssertionError(name + " did not return");
        }
        return result[0];
    }

    private static Object invoke(Object target, String name, Object... args) throws Exception {
        // The subclass is searched first, so an override wins over its superclass method.
        for (Class k = target.getClass(); k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Only the name and argument count are matched, not the parameter types.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    // Protected and private handlers such as paint and keyPressed need this to be
                    // called.
                    m.setAccessible(true);
                    return m.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
