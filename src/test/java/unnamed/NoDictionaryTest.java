package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main screen when the dictionary failed to open: the MIDlet's init(false) gives it a null one. */
public class NoDictionaryTest {
    static MainCanvas screen;

    @BeforeClass
    public static void open() throws Exception {
        Phone.start();
        Phone.await(() -> Phone.current() != null);   // the start has shown its screen
        // Replaces the main screen with one whose dictionary is null.
        Phone.midlet.init(false);
        screen = Phone.midlet.screen;
        Phone.await(() -> Phone.current() == screen);
    }

    /** Waits for the phone to show a screen of that kind (MicroEmulator sets screens on its own thread). */
    static void shows(Class kind) throws Exception {
        Phone.await(() -> kind.isInstance(Phone.current()));
    }

    @Test
    public void opensAndPaintsAndTakesKeys() throws Exception {
        assertSame(screen, Phone.current());
        assertNull(screen.dictionary);
        int[] px = Phone.paint(screen);
        int w = screen.getWidth();
        // Index w + w / 2 is row 1, the middle column.
        assertEquals(0x888888, px[w + w / 2] & 0xFFFFFF);   // the entry line's border
        assertEquals(0xFFFFFF, px[px.length - 1] & 0xFFFFFF); // the empty list
        // Phone.key rethrows what a handler throws, so any exception here fails the test.
        Phone.game(Canvas.UP);     // at the first row: would page back, had it a dictionary
        Phone.game(Canvas.DOWN);
        Phone.game(Canvas.FIRE);
        Phone.key('a');
        Thread.sleep(800);   // the typing pause runs search() on the editor's timer
        Phone.key('b');      // that timer would be dead had search() thrown
        assertEquals("ab", screen.editor.text);
        assertSame(screen, Phone.current());
    }

    @Test
    public void commandsWithoutDictionaryWork() throws Exception {
        // With no dictionary, Show stays on the main screen.
        Phone.command("Show");
        assertSame(screen, Phone.current());
        Phone.command("About MSDict");
        shows(AboutCanvas.class);
        Phone.command("Back");
        shows(MainCanvas.class);
        Phone.command("About Dictionary");
        shows(AboutCanvas.class);
        Phone.command("Back");
        shows(MainCanvas.class);
        Phone.command("Change Dictionary");
        shows(DictionaryChooser.class);
        Phone.command("Back");
        shows(MainCanvas.class);
        assertSame(screen, Phone.current());
    }
}
