/*
 * Drives the MIDlet's main screen through the Phone harness, as a user would with key presses and
 * commands. The start() method records the screen shown at launch. Each other test calls fresh(),
 * which builds a new main screen through openDictionary(0) and stores it in the static screen
 * field. The selected(), article() and field() helpers then read state from that screen. Tests
 * that swap the MIDlet's static or session state restore it in finally blocks, because every test
 * shares one MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The main screen, MainCanvas, as the MIDlet starts and joins it. */
public class MainScreenTest {
    /**
     * The screen and current Displayable are captured once at launch, before any test replaces
     * them.
     */
    static MainCanvas started;
    static Object startCurrent;
    /**
     * Set by fresh(); selected() and the tests read it.
     */
    static MainCanvas screen;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.await(() -> Phone.current() != null);
        started = Phone.midlet.screen;
        startCurrent = Phone.current();
    }

    /** A new main screen through a change of dictionary, as the program makes it; the list on its first words. */
    static void fresh() throws Exception {
        // A new MainCanvas replaces midlet.screen here, and the await is needed because the
        // emulator sets screens on its own thread.
        Phone.midlet.openDictionary(0);
        screen = Phone.midlet.screen;
        Phone.await(() -> Phone.current() == screen);
    }

    static void shows(Class kind) throws Exception {
        Phone.await(() -> kind.isInstance(Phone.current()));
    }

    static void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            // Each char widens to its key code, so "a" presses key code 97.
            Phone.key(keys.charAt(i));
        }
    }

    static String selected() {
        return screen.list.selectedText();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, so the field must be declared there
        // and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The text of the article screen the MIDlet shows. */
    static String article() throws Exception {
        shows(DictionaryCanvas.class);
        return ((TextFlow) field(Phone.current(), "panel")).text;
    }

    @Test
    public void opensListingFirstWords() throws Exception {
        assertSame(started, startCurrent);
        assertNotNull(started.dictionary);
        // The list must open on these four words in this order.
        String[] first = {"007", "Alamo", "Albert Hall", "American Dream"};
        for (int i = 0; i < first.length; i++) {
            assertEquals(first[i], started.list.source.textAt(i));
        }
        assertEquals("007", started.list.selectedText());
        int[] px = Phone.paint(started);
        // Below the entry line with a 4-pixel gap, so this row falls inside the first list row.
        int rowY = started.editor.top + started.editor.height + 4;   // first list row, the selected one
        // The pixel sits two columns from the right edge at index rowY * width + width - 2. The
        // 0xFFFFFF mask drops alpha, leaving the selected row's colour.
        assertEquals(0xCECFFF, px[rowY * started.getWidth() + started.getWidth() - 2] & 0xFFFFFF);
    }

    @Test
    public void typedWordMovesListAfterPause() throws Exception {
        fresh();
        type("mardi");
        // The list moves only after the typing pause, so this waits instead of asserting at once.
        Phone.await(() -> "Mardi Gras".equals(selected()));
        assertEquals("Mardi Gras", screen.list.source.textAt(0));
    }

    @Test
    public void multiTapWordMovesList() throws Exception {
        fresh();
        // Three taps each on keys 4, 8 and 9 give "ivy" under multi-tap.
        type("444888999");   // i v y
        Phone.await(() -> "Ivy League".equals(selected()));
        assertEquals("ivy", screen.editor.text);
    }

    @Test
    public void deleteAndClearKeyEditTheLine() throws Exception {
        fresh();
        type("ab");
        Phone.command("Delete");
        assertEquals("a", screen.editor.text);
        Phone.key(-8);
        assertEquals("", screen.editor.text);
    }

    @Test
    public void emptyTextSearchLeavesList() throws Exception {
        fresh();
        type("y");
        Phone.await(() -> "Yankee".equals(selected()));
        Phone.key(8);                 // the clear key empties the line; its pause searches no text
        assertEquals("", screen.editor.text);
        // Long enough for the typing pause to run; the selection must stay on Yankee.
        Thread.sleep(800);
        assertEquals("Yankee", selected());
    }

    @Test
    public void upDownMoveAndPageAtEdges() throws Exception {
        fresh();
        Phone.game(Canvas.UP);        // first word: nothing before it
        assertEquals("007", selected());
        int rows = screen.list.rowCount;
        // From the first row, rows - 1 presses reach the last visible row, and the final press
        // scrolls one word, putting Alamo on top.
        for (int i = 0; i < rows; i++) {
            Phone.game(Canvas.DOWN);  // the last press pages on past the last row
        }
        assertEquals("Alamo", screen.list.source.textAt(0));
        assertEquals(screen.list.source.textAt(rows - 1), selected());
        // Going back, rows - 1 presses reach the top row (Alamo), and the final press scrolls back
        // to 007.
        for (int i = 0; i < rows; i++) {
            Phone.game(Canvas.UP);    // the last press pages back past the first row
        }
        assertEquals("007", screen.list.source.textAt(0));
        assertEquals("007", selected());
    }

    @Test
    public void aWordOpensArticleAndBackReturns() throws Exception {
        fresh();
        Phone.game(Canvas.DOWN);
        assertEquals("Alamo", selected());
        Phone.game(Canvas.FIRE);
        // The article text runs the headword straight into its body with no separator.
        assertTrue(article().startsWith("AlamoAn old Spanish mission"));
        Phone.command("Back");
        Phone.await(() -> Phone.current() == screen);
        assertEquals("Alamo", selected());
    }

    @Test
    public void otherWordShowsDemoNoticeEveryWay() throws Exception {
        fresh();
        type("big");
        Phone.await(() -> "Big Ben".equals(selected()));
        Phone.game(Canvas.FIRE);
        // Big Ben opens the DEMO notice both through FIRE and through the Show command.
        assertTrue(article().contains("DEMO"));
        Phone.command("Back");
        Phone.await(() -> Phone.current() == screen);
        Phone.command("Show");
        assertTrue(article().contains("DEMO"));
        Phone.command("Back");
        Phone.await(() -> Phone.current() == screen);
    }

    @Test
    public void aboutCommandsShowTheirScreens() throws Exception {
        fresh();
        Phone.command("About MSDict");
        shows(AboutCanvas.class);
        // About MSDict has no dictionary source, while About Dictionary carries the screen's own.
        assertNull(field(Phone.current(), "source"));
        Phone.command("Back");
        Phone.await(() -> Phone.current() == screen);
        Phone.command("About Dictionary");
        shows(AboutCanvas.class);
        assertSame(screen.dictionary, field(Phone.current(), "source"));
        Phone.command("Back");
        Phone.await(() -> Phone.current() == screen);
    }

    @Test
    public void changeDictionaryShowsChooser() throws Exception {
        fresh();
        Phone.command("Change Dictionary");
        shows(DictionaryChooser.class);
        assertEquals("Br. Am. Culture", ((DictionaryChooser) Phone.current()).getString(0));
        Phone.command("Back");
        Phone.await(() -> Phone.current() == screen);
    }

    @Test
    public void aboutDictionaryShowsItsLinesWithoutTheirBreaks() throws Exception {
        fresh();
        String name = DictionaryIndex.name, info = DictionaryIndex.info;
        // The name and info are static, so they are set just for building the about screen and
        // restored in finally.
        DictionaryIndex.name = "Br. Am. Culture\r\nBritish and American Culture";
        DictionaryIndex.info = "\nA small dictionary.\n\nWritten for MSDict.";
        try {
            Phone.command("About Dictionary");
            shows(AboutCanvas.class);
        } finally {
            DictionaryIndex.name = name;
            DictionaryIndex.info = info;
        }
        // The restore happened before this check, so the text was built when the screen opened.
        // Every \r\n and \n is dropped and the lines are joined.
        assertEquals("Br. Am. CultureBritish and American CultureA small dictionary.Written for MSDict.",
            ((TextFlow) field(Phone.current(), "panel")).text);
        Phone.command("Back");
        Phone.await(() -> Phone.current() == screen);
    }

    @Test
    public void aDictionaryThatFailsToOpenStaysListedAndAlerts() throws Exception {
        fresh();
        DictionaryStore session = Phone.midlet.session;
        // A fake session whose two dictionaries each fail to open with "unreadable".
        Phone.midlet.session = new DictionaryStore(new Source() {
            public DictionaryIndex open() throws Exception {
                throw new java.io.IOException("unreadable");
            }

            public int count() {
                return 2;
            }
        });
        // The chooser is cleared here and again in finally, so the one shown is built from the
        // fake session and not reused afterwards.
        Phone.midlet.chooser = null;
        try {
            Phone.command("Change Dictionary");
            shows(DictionaryChooser.class);
            DictionaryChooser chooser = (DictionaryChooser) Phone.current();
            assertEquals(2, chooser.size());
            assertEquals("Error, unreadable", chooser.getString(1));
            // Picking the failing entry and pressing Back tries to open it, which shows the alert.
            chooser.setSelectedIndex(1, true);
            Phone.command("Back");
            shows(ErrorAlert.class);
            assertEquals("Error, unreadable", ((ErrorAlert) Phone.current()).getString());
            Phone.command("OK");
            Phone.await(() -> Phone.current() == chooser);
            chooser.setSelectedIndex(0, true);   // the open dictionary again
            Phone.command("Back");
            shows(MainCanvas.class);
        } finally {
            Phone.midlet.session = session;
            Phone.midlet.chooser = null;
        }
    }

    static long timerThreads() {
        // java.util.Timer names its threads "Timer-" followed by a number by default, so this
        // counts live timer threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void aChangeOfDictionaryStopsTheOldEntryLinesTimers() throws Exception {
        fresh();
        // The count is taken with one main screen alive. After the second fresh() it must return
        // to this count, so the replaced screen's timer thread ends.
        long timers = timerThreads();
        fresh();
        Phone.await(() -> timerThreads() == timers);
    }
}
