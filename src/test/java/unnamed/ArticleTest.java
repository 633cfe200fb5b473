/*
 * Tests how articles are laid out and painted. Some tests build TextFlows directly, paint them
 * into offscreen images and check where the ink lands against widths from the medium font. Others
 * drive the running MIDlet through Phone: they type keys, press FIRE and give commands, then read
 * private fields of the current screen by reflection. open() is the shared path to an article:
 * clear the entry line, type three letters, wait for the exact word, then FIRE. Screen tests first
 * return to the main canvas because all tests share one running phone.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The article lines: TextFlow laid out into TextLayout lines and painted. */
public class ArticleTest {
    /**
     * Width of the offscreen flows and images.
     */
    static final int W = 120;
    /**
     * Taken as the flows' plain font; expected line heights and widths in these tests are computed
     * from it.
     */
    static final Font MEDIUM = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    @BeforeClass
    public static void start() throws Exception {
        // Starts the MIDlet once for the class and waits until the main canvas is current.
        Phone.start();
        Phone.await(() -> Phone.current() instanceof MainCanvas);
    }

    /**
     * Reads a private field by reflection; getDeclaredField finds only fields declared on the
     * object's own class, not inherited ones.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void backToMain() throws Exception {
        // Only a screen other than the main canvas needs Back; the await then blocks until the
        // main canvas is current again.
        if (!(Phone.current() instanceof MainCanvas)) {
            Thread.sleep(200);   // the phone's paint of the article is done
            Phone.command("Back");
            Phone.await(() -> Phone.current() instanceof MainCanvas);
        }
    }

    /** Types the word's start on the main screen and opens its article with FIRE; gives its TextFlow. */
    static TextFlow open(String word) throws Exception {
        backToMain();
        MainCanvas main = Phone.midlet.screen;
        // Clears the entry line key by key with -8, so earlier typing can't prefix the new word.
        while (main.editor.text != null && main.editor.text.length() > 0) {
            Phone.key(-8);
        }
        // Types the first three letters in lower case (the word needs at least three); the await
        // then waits until the list selects exactly this word.
        for (int i = 0; i < 3; i++) {
            Phone.key(Character.toLowerCase(word.charAt(i)));
        }
        Phone.await(() -> word.equals(main.list.selectedText()));
        // FIRE opens the article only because every word used here begins with A; any other word
        // would bring up the demo screen.
        Phone.game(Canvas.FIRE);
        Phone.await(() -> Phone.current() instanceof DictionaryCanvas);
        // The article's flow is the canvas's private panel field; its text must begin with the
        // headword.
        TextFlow flow = (TextFlow) field(Phone.current(), "panel");
        assertTrue(flow.text.startsWith(word));
        Phone.paint((Canvas) Phone.current());   // as the phone shows it before a key can come
        return flow;
    }

    /** Bounding box {x0, y0, x1, y1} of the pixels that differ, or null. */
    static int[] diff(int[] a, int[] b, int w) {
        int[] r = null;
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                int x = i % w, y = i / w;
                r = r == null ? new int[] {x, y, x, y}
                    : new int[] {Math.min(r[0], x), Math.min(r[1], y), Math.max(r[2], x), Math.max(r[3], y)};
            }
        }
        return r;
    }

    static int[] paint(TextFlow flow, int w, int h) {
        // A new mutable MIDP image is all white, so pixels the flow doesn't touch read as
        // 0xFFFFFF.
        Image image = Image.createImage(w, h);
        flow.paint(image.getGraphics());
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        return pixels;
    }

    /** {first, last} inked column within rows y0..y1-1 and columns x0..x1-1, or null. */
    static int[] ink(int[] px, int w, int y0, int y1, int x0, int x1) {
        int[] r = null;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Alpha is masked off; any pixel that isn't pure white counts as ink.
                if ((px[y * w + x] & 0xFFFFFF) != 0xFFFFFF) {
                    r = r == null ? new int[] {x, x} : new int[] {Math.min(r[0], x), Math.max(r[1], x)};
                }
            }
        }
        return r;
    }

    /** Ink of text line n of a flow in the medium font, painted from row 5. */
    static int[] line(int[] px, int n, int x0, int x1) {
        int h = MEDIUM.getHeight();
        return ink(px, W, 5 + n * h, 5 + (n + 1) * h, x0, x1);
    }

    @Test
    public void linesTakeTheirParagraphsAlignmentMarginsIndentAndColour() {
        TextFlow flow = new TextFlow();
        flow.setBounds(0, 0, W, 100);
        // Three paragraphs: right-aligned, centred, then one with margins and a colour change
        // partway through.
        flow.setSectionAlignment((byte) 3);
        flow.append("right");
        flow.endSection();
        flow.setSectionAlignment((byte) 2);
        flow.append("mid");
        flow.endSection();
        // The asserts read these as left 10, right 20 and first-line indent 6. So the first line's
        // ink starts near 16, later lines near 10, and none reaches W - 20.
        flow.setSectionMargins(10, 20, 6);
        flow.append("one two three ");
        flow.setColor(0xFF0000);
        flow.append("four five six seven");
        flow.endSection();
        int[] px = paint(flow, W, 100);

        int[] right = line(px, 0, 0, W);
        // Right-aligned: the ink ends within 3 pixels of the edge and starts past the middle.
        assertTrue(right[1] >= W - 3 && right[0] > W / 2);
        int[] mid = line(px, 1, 0, W);
        // Centred: the midpoint of the ink lies within 2 pixels of 60.
        assertEquals(W / 2, (mid[0] + mid[1]) / 2, 2);
        int[] first = line(px, 2, 0, W);
        assertEquals(16, first[0], 2);
        int[] second = line(px, 3, 0, W);
        assertEquals(10, second[0], 2);
        for (int n = 2; n < 5; n++) {
            int[] l = line(px, n, 0, W);
            assertTrue("line " + n + " within the margins", l == null || l[1] < W - 20);
        }
        // A fifth line has ink, so the margins really forced the paragraph to wrap.
        assertTrue("wrapped", line(px, 4, 0, W) != null);
        boolean red = false;
        for (int i = 0; i < px.length; i++) {
            // Any single pure red pixel anywhere shows the coloured run was drawn in its colour.
            red |= (px[i] & 0xFFFFFF) == 0xFF0000;
        }
        assertTrue("coloured run", red);
    }

    @Test
    public void bulletsAndTabsKeepTheirPlaceOnTheLine() {
        int h = MEDIUM.getHeight();
        TextFlow flow = new TextFlow();
        flow.setBounds(0, 0, W, 100);
        flow.append("ab ");
        flow.addBullet();
        flow.append("cd");
        flow.addTab();
        flow.append("ef gh ij kl mn op qr st uv");
        flow.endSection();
        int[] px = paint(flow, W, 100);
        TextFlow full = new TextFlow();
        full.setBounds(0, 0, W, 100);
        // Takes enough m's that their width plus one bullet slot h passes W, so the bullet can't
        // stay on the first line. With W 120, h 16 and m 10 wide, that is 11 m's, 110 wide.
        String m = "mmmmmmmmmmmmmmmmmmmmmmmmmmmmmm".substring(0, (W - h) / MEDIUM.charWidth('m') + 1);
        full.append(m);
        full.addBullet();
        full.append("x");
        full.endSection();
        int[] fullPx = paint(full, W, 100);

        int ab = MEDIUM.stringWidth("ab ");
        int em = flow.emWidth;
        // Expected positions follow TextLayout: the bullet takes h after "ab ", then the tab
        // rounds up to the next em stop. For example ab 17, h 16 and cd 14 reach 47, and with em
        // 10 the tab stop is 50.
        int cd = ab + h + MEDIUM.stringWidth("cd");
        int tab = (cd + em) / em * em;
        assertTrue("the bullet after ab", line(px, 0, ab, ab + h) != null);
        // Ink to the right of the end of cd must start at the tab stop on the same line.
        assertEquals("the text after the tab on the same line", tab, line(px, 0, cd + 1, W)[0], 2);
        assertEquals("wrapped lines hang at the tab", tab, line(px, 1, 0, W)[0], 2);
        // a bullet that no longer fits goes once, to the next line
        assertEquals(MEDIUM.stringWidth(m), line(fullPx, 0, 0, W)[1], 2);
        // On the next line the dot stands alone, its left edge (h - h/3)/2 in, as TextLayout
        // centres it in its slot.
        assertEquals((h - h / 3) / 2, line(fullPx, 1, 0, W)[0], 1);
    }

    @Test
    public void articleIsWrappedToTheScreenWithItsParagraphsAndFontsAndScrolls() throws Exception {
        TextFlow flow = open("Alamo");
        Canvas screen = (Canvas) Phone.current();
        int w = screen.getWidth();
        int[] px = Phone.paint(screen);
        Vector lines = (Vector) field(flow, "lines");
        assertTrue(lines.size() > 8);
        TextLayout head = (TextLayout) lines.elementAt(0);
        TextLayout body = (TextLayout) lines.elementAt(1);
        assertTrue("the headword's larger font", head.lineHeight > body.lineHeight);
        ParagraphFormat para = null;   // the paragraph with a left margin
        // Keeps the last ParagraphFormat with a positive left margin; the test assumes the article
        // has one.
        for (int i = 0; i < flow.items.size(); i++) {
            Object item = flow.items.elementAt(i);
            para = item instanceof ParagraphFormat && ((ParagraphFormat) item).leftMargin > 0 ? (ParagraphFormat) item : para;
        }
        int bodyX = w, marginX = w;
        for (int n = 0; n < lines.size(); n++) {
            TextLayout l = (TextLayout) lines.elementAt(n);
            // Rows are offset by 5 as in line(), and only lines fully on screen are checked.
            if (5 + l.top + l.lineHeight > screen.getHeight()) {
                break;
            }
            int[] in = ink(px, w, 5 + l.top, 5 + l.top + l.lineHeight, 0, w);
            assertTrue("line " + n + " within the screen", in[0] >= 2 && in[1] < w - 2);
            // Body lines before that paragraph, excluding the headword line, give the plain left
            // edge; lines from it onward give the margined edge. Their difference must equal
            // leftMargin.
            if (n > 0 && l.start < para.position) {
                bodyX = Math.min(bodyX, in[0]);
            } else if (l.start >= para.position) {
                marginX = Math.min(marginX, in[0]);
            }
        }
        assertEquals("the paragraph's left margin", para.leftMargin, marginX - bodyX, 1);
        Phone.game(Canvas.DOWN);
        int[] down = Phone.paint(screen);
        for (int i = 0; i < body.lineHeight * w; i++) {
            assertEquals("scrolled a line", px[(5 + body.top) * w + i], down[5 * w + i]);
        }
        Phone.game(Canvas.UP);
        // UP must restore the first screen pixel for pixel.
        assertArrayEquals(px, Phone.paint(screen));
        open("American Dream");
        assertTrue("its coloured run, US", maroon(screen) > 5);
    }

    static int maroon(Canvas screen) throws Exception {
        // Counts pixels whose red exceeds their blue by more than 60.
        int maroon = 0;
        for (int p : Phone.paint(screen)) {
            maroon += (p >> 16 & 0xFF) - (p & 0xFF) > 60 ? 1 : 0;   // the red of 0x800000, even blended
        }
        return maroon;
    }

    @Test
    public void aColourAfterASectionWithoutColourIsShown() throws Exception {
        CharSymbol plain = Phone.midlet.content.findSymbol('P');   // American Dream's text before its "US"
        // Clears the symbol's colour flag for this test only; finally restores it because the
        // dictionary content is shared with the other tests.
        plain.hasColor = 0;
        try {
            open("American Dream");
            assertTrue("its coloured run, US", maroon((Canvas) Phone.current()) > 5);
        } finally {
            plain.hasColor = 1;
        }
    }

    @Test
    public void aWordWiderThanTheLineIsCutAfterTheLastCharacterThatFits() throws Exception {
        TextFlow flow = new TextFlow();
        flow.setBounds(0, 0, W, 100);
        String word = "mmmmmmmmmmmmmmmmmmmmmmmmmmmmmm";
        flow.append(word);
        flow.endSection();
        paint(flow, W, 100);
        // The first line must cut the too-wide word at the last m that fits: its width equals
        // contentWidth, and one more m would pass W.
        TextLayout first = (TextLayout) ((Vector) field(flow, "lines")).elementAt(0);
        String cut = word.substring(first.start, first.end);
        assertEquals(MEDIUM.stringWidth(cut), first.contentWidth);
        assertTrue(MEDIUM.stringWidth(cut + "m") > W);
    }

    /** The current link is drawn marked: a box of the link colour over its text. */
    static int[] marked(Canvas screen, int[] plain) throws Exception {
        // The area that differs from the unmarked paint is taken as the link box; more than half
        // of its pixels must be 0x5555FF.
        int[] px = Phone.paint(screen);
        int[] box = diff(plain, px, screen.getWidth());
        int link = 0;
        for (int y = box[1]; y <= box[3]; y++) {
            for (int x = box[0]; x <= box[2]; x++) {
                link += (px[y * screen.getWidth() + x] & 0xFFFFFF) == 0x5555FF ? 1 : 0;
            }
        }
        assertTrue("filled", link * 2 > (box[2] - box[0] + 1) * (box[3] - box[1] + 1));
        return box;
    }

    @Test
    public void upAndDownStepFromLinkToLinkMarkingTheCurrent() throws Exception {
        open("Albert Hall");
        Canvas screen = (Canvas) Phone.current();
        int[] plain = Phone.paint(screen);
        // Links are measured in the underlined medium font; each box must be the word's width
        // within 1 pixel.
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, Font.SIZE_MEDIUM);
        Phone.game(Canvas.DOWN);
        int[] ascot = marked(screen, plain);
        assertEquals(font.stringWidth("Ascot"), ascot[2] - ascot[0] + 1, 1);
        Phone.game(Canvas.DOWN);
        int[] alamo = marked(screen, plain);
        assertEquals(font.stringWidth("Alamo"), alamo[2] - alamo[0] + 1, 1);
        // The second box lies lower or further right, so DOWN moved forward through the links.
        assertTrue(alamo[1] > ascot[1] || alamo[0] > ascot[0]);
        Phone.game(Canvas.UP);
        // UP returns to exactly the first link's box.
        assertArrayEquals(ascot, marked(screen, plain));
    }

    @Test
    public void fireOnALinkOpensItsArticle() throws Exception {
        TextFlow flow = open("Ascot");
        Phone.game(Canvas.DOWN);
        Phone.game(Canvas.FIRE);
        // The same DictionaryCanvas stays current while its flow's text is replaced by the linked
        // article.
        Phone.await(() -> flow.text != null && flow.text.startsWith("Albert Hall"));
        assertTrue(Phone.current() instanceof DictionaryCanvas);
    }

    @Test
    public void aLinkToAMissingWordLeavesTheArticle() throws Exception {
        // Avon's first link is taken as one with no entry. Half a second after FIRE, both the text
        // and the picture must be unchanged.
        TextFlow flow = open("Avon");
        String text = flow.text;
        Canvas screen = (Canvas) Phone.current();
        Phone.game(Canvas.DOWN);
        int[] before = Phone.paint(screen);
        Phone.game(Canvas.FIRE);
        Thread.sleep(500);
        assertEquals(text, flow.text);
        assertArrayEquals(before, Phone.paint(screen));
    }

    @Test
    public void aboutScreenCentresItsTextsUnderTheLogo() throws Exception {
        backToMain();
        Phone.command("About MSDict");
        Phone.await(() -> Phone.current() instanceof AboutCanvas);
        Canvas screen = (Canvas) Phone.current();
        int w = screen.getWidth();
        int logo = ((Image) field(screen, "logo")).getHeight();
        TextFlow flow = (TextFlow) field(screen, "panel");
        Thread.sleep(300);   // the phone's own first paint, unsynchronized in AboutCanvas, is done
        int[] px = Phone.paint(screen);
        Vector lines = (Vector) field(flow, "lines");
        int shown = 0;
        for (int n = 0; n < lines.size(); n++) {
            TextLayout l = (TextLayout) lines.elementAt(n);
            // Lines start 10 pixels below the logo. Only lines that fit within the image are
            // measured, and each must be centred within 2 pixels; at least 4 must show.
            int top = logo + 10 + l.top;
            int[] in = top + l.lineHeight <= px.length / w ? ink(px, w, top, top + l.lineHeight, 0, w) : null;
            if (in != null) {
                assertEquals("line " + n + " centred", w / 2, (in[0] + in[1] + 1) / 2, 2);
                shown++;
            }
        }
        assertTrue("lines shown under the logo", shown >= 4);
    }

    @Test
    public void aFlowIsLaidOutAgainForTextAddedAfterAPaintAndForNewBounds() {
        // flow gets its text in two parts with a paint before each, whole gets the same text with
        // no paint in between, and narrow is built at half width. Equal pictures show that flow
        // was laid out again after each addition and after setBounds.
        TextFlow flow = new TextFlow(), whole = new TextFlow(), narrow = new TextFlow();
        flow.setBounds(0, 0, W, 100);
        whole.setBounds(0, 0, W, 100);
        narrow.setBounds(0, 0, W / 2, 100);
        int[] empty = paint(flow, W, 100);
        flow.handleKey(Canvas.LEFT);   // paging back on the empty flow
        // Paging back on an empty flow must leave its picture unchanged.
        assertArrayEquals(empty, paint(flow, W, 100));
        String[] parts = {"one two three four five six seven", "eight nine ten eleven"};
        for (int i = 0; i < parts.length; i++) {
            paint(flow, W, 100);
            TextFlow[] all = {flow, whole, narrow};
            for (int f = 0; f < all.length; f++) {
                all[f].addBold();
                all[f].append(parts[i]);
                all[f].endSection();
            }
        }
        assertArrayEquals(paint(whole, W, 100), paint(flow, W, 100));
        flow.setBounds(0, 0, W / 2, 100);
        assertArrayEquals(paint(narrow, W, 100), paint(flow, W, 100));
    }

    @Test
    public void aLinkChosenWhileALookupRunsIsTheOneShown() throws Exception {
        TextFlow flow = open("Ascot");
        Object article = Phone.current();
        // Both queries are issued while the article's lock is held, and the await requires Avon,
        // the later one, to end up shown.
        synchronized (article) {   // held as a paint of the article holds it
            flow.listener.setQuery("Alamo");
            Thread.sleep(300);     // that lookup now waits to fill the article
            flow.listener.setQuery("Avon");
        }
        Phone.await(() -> flow.text.startsWith("Avon"));
    }
}
