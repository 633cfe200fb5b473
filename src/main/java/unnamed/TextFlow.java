/*
 * Collects text and formatting marks incrementally, lays them out into lines that fit a rectangle,
 * and draws and scrolls them on an MIDP Graphics. append grows the shared text and the offset, and
 * the other builder methods stamp Annotation items at that offset into items, so item positions
 * never decrease. paint calls layout when laidOut is false; layout walks items in order, measures
 * the text between them with the fit helpers, and fills lines with TextLayout objects. handleKey
 * and handleKeyRepeat move firstLine by line or page, or move a selection between link-start items
 * (type 7), calling updateSelection to scroll the chosen link into view. activateLink passes the
 * selected link's text to listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextFlow {

    /**
     * The whole appended text, null until the first append; every annotation position is an index
     * into it.
     */
    public String text;
    /**
     * Annotations in the order they were recorded; positions are non-decreasing because they are
     * taken from offset, which only grows between clears, and findItemIndex's binary search relies
     * on that.
     */
    public Vector items;
    /**
     * One TextLayout per laid-out line, rebuilt by layout; firstLine, highlightFrom and
     * highlightTo index into it.
     */
    private Vector lines;
    /**
     * Length of the text appended so far, and the position stamped on each new item.
     */
    private int offset = 0;
    /**
     * Held back so that consecutive style starts, or consecutive style ends, at the same offset
     * merge their flag bits into one item.
     */
    private Annotation pendingItem; // item waiting to be added
    /**
     * Created by setSectionAlignment or setSectionMargins and moved into items by closeSection at
     * the next builder call.
     */
    private ParagraphFormat pendingSection; // paragraph format waiting to be added
    /**
     * True while lines matches items; builder calls and setBounds clear it, and paint rebuilds
     * lines when it is false.
     */
    private boolean laidOut;
    /**
     * Used twice: while building it means a link is open between beginLink and endLink; after
     * layout it means a link item is selected for highlighting.
     */
    public boolean hasSelection;
    /**
     * While building, the offset where the open link began, used by endLink to detect an empty
     * link; after layout, the position of the selected link start.
     */
    private int selectionStart;
    /**
     * Index in items of the selected link-start item; paint passes it to drawLineWithSelection.
     */
    private int selectionIndex;
    /**
     * Both bounds are set by updateSelection from findLineIndex, and paint highlights the lines
     * between them.
     */
    private int highlightFrom; // first highlighted line
    private int highlightTo; // last highlighted line (inclusive)
    /**
     * After a selection it holds the selected link's position; when no link is found it holds an
     * edge of the visible text, so the next search resumes past that edge.
     */
    private int scrollAnchor; // text position for scroll preservation
    /**
     * layout resets it to 0.
     */
    private byte navState; // 0 = forward (next link), 1 = backward (previous link)
    /**
     * Drawing rectangle: the width limits each laid-out line, and the height decides which lines
     * are visible, less a 5-pixel top margin in paint and the stepping methods.
     */
    private int boundsX, boundsY, boundsWidth, boundsHeight;
    private boolean sectionOpen; // true once the pending section has been added to items
    private boolean transcriptionOpen; // true between beginTranscription and endTranscription
    private boolean symbolsOpen; // true between beginSymbols and endSymbols
    private int firstLine; // index of first visible layout line
    /**
     * Receives the resolved link text in activateLink; while it is null, activation does nothing.
     */
    public LookupTask listener;
    /**
     * One BitmapFont per system size, loaded once in the constructor and handed out by getMetrics.
     */
    private BitmapFont smallMetrics;
    private BitmapFont mediumMetrics;
    private BitmapFont largeMetrics;
    /**
     * The only characters the fit helpers treat as break points; the no-break space counts as one
     * too.
     */
    private static final char[] whitespaceChars = {' ', '\n', '\t', '\u00a0'};
    /**
     * Width of four M's in the medium font, used by layout as the step for snapping type 13 and 14
     * items.
     */
    public int emWidth;

    /**
     * Bounds stay zero until setBounds is called, so callers set them before the first paint.
     */
    public TextFlow() {
        text = null;
        pendingItem = null;
        lines = new Vector();
        items = new Vector();
        laidOut = false;
        sectionOpen = false;
        firstLine = 0;
        hasSelection = false;
        selectionStart = 0;
        selectionIndex = 0;
        highlightFrom = 0;
        highlightTo = 0;
        navState = 0;
        listener = null;
        transcriptionOpen = false;
        symbolsOpen = false;
        initMetrics();
        initEmWidth();
    }

    /**
     * Each BitmapFont is loaded for the pixel height of the system proportional font of the same
     * size, so bitmap runs and system runs get the same line height.
     */
    private void initMetrics() {
        smallMetrics = new BitmapFont();
        mediumMetrics = new BitmapFont();
        largeMetrics = new BitmapFont();
        int smallHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
        smallMetrics.loadFontForSize(smallHeight);
        int mediumHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight();
        mediumMetrics.loadFontForSize(mediumHeight);
        int largeHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE).getHeight();
        largeMetrics.loadFontForSize(largeHeight);
    }

    /**
     * The starting value of 5 is replaced at once by the measured width of "MMMM" in the plain
     * medium proportional font.
     */
    private void initEmWidth() {
        emWidth = 5;
        {
            Font medium = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            emWidth = medium.stringWidth("MMMM");
        }
    }

    /**
     * Maps an MIDP size constant to its shared metrics; any value other than SIZE_SMALL or
     * SIZE_LARGE falls back to the medium metrics.
     */
    public final BitmapFont getMetrics(int fontSize) {
        if (fontSize != Font.SIZE_MEDIUM) {
            if (fontSize == Font.SIZE_SMALL) {
                return smallMetrics;
            }
            if (fontSize == Font.SIZE_LARGE) {
                return largeMetrics;
            }
        }
        return mediumMetrics;
    }

    /**
     * Unlike getMetrics, each call builds and loads a new SymbolFont; layout calls this for every
     * styled run that is not in transcription.
     */
    public static BitmapFont createMetrics(int fontSize) {
        SymbolFont metrics = new SymbolFont();
        Font full = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
        int height = full.getHeight();
        metrics.loadFontForSize(height);
        return metrics;
    }

    /**
     * Drops text, items and lines and rewinds offset; the section, transcription and symbol flags,
     * the pending section, the bounds and the listener are left as they are.
     */
    public final void clear() {
        offset = 0;
        text = null;
        pendingItem = null;
        lines.removeAllElements();
        items.removeAllElements();
        laidOut = false;
        firstLine = 0;
        hasSelection = false;
    }

    /**
     * closeSection runs first so that a pending paragraph format lands before the text, and the
     * pending style item is flushed while offset still equals the start of str, so it marks where
     * this text begins. An empty str leaves offset unchanged but still flushes the pending item.
     */
    public final void append(String str) {
        laidOut = false;
        closeSection();
        if (pendingItem != null) {
            items.addElement(pendingItem);
            pendingItem = null;
        }
        if (text != null) {
            text = new String(new StringBuffer(String.valueOf(text)).append(str).toString());
        } else {
            text = new String(str);
        }
        offset += str.length();
    }

    /**
     * Only a pending type 1 item is merged: for example, addBold then addItalic with no text
     * between yield one ByteValue with flags 1 | 2 = 3; any other pending item is pushed to items
     * unchanged before the new start item is held back.
     */
    private void addStyle(byte flags) {
        laidOut = false;
        closeSection();
        if (pendingItem != null) {
            if (pendingItem.getType() != 1) {
                items.addElement(pendingItem);
            } else {
                flags = (byte)(flags | ((ByteValue)pendingItem).value);
            }
        }
        pendingItem = new ByteValue(offset, flags);
    }

    /**
     * Mirror of addStyle for type 4 end items: endBold then endItalic at the same offset give one
     * StyleEndMark with flags 3; a pending start item is pushed rather than merged.
     */
    private void addTag(byte flags) {
        laidOut = false;
        closeSection();
        if (pendingItem != null) {
            if (pendingItem.getType() != 4) {
                items.addElement(pendingItem);
            } else {
                flags = (byte)(flags | ((StyleEndMark)pendingItem).value);
            }
        }
        pendingItem = new StyleEndMark(offset, flags);
    }

    /**
     * Bold is flag bit 1 in both the start item and the matching end item.
     */
    public final void addBold() {
        addStyle((byte)1);
    }

    public final void endBold() {
        addTag((byte)1);
    }

    public final void addItalic() {
        addStyle((byte)2);
    }

    public final void endItalic() {
        addTag((byte)2);
    }

    /**
     * Works like addStyle with bit 8, but when merging it clears bit 0x10 so one item never
     * carries both alignments: pending flags 0x11 become 0x19, then 0x09.
     */
    public final void addAlignCenter() {
        laidOut = false;
        closeSection();
        byte flags = 8;
        if (pendingItem != null) {
            if (pendingItem.getType() != 1) {
                items.addElement(pendingItem);
            } else {
                flags = (byte)(0x8 | ((ByteValue)pendingItem).value);
                flags = (byte)(flags & ~0x10);
            }
        }
        pendingItem = new ByteValue(offset, flags);
    }

    /**
     * The end item carries bit 8 and merges with any other end bits pending at the same offset.
     */
    public final void endAlignCenter() {
        addTag((byte)8);
    }

    /**
     * Mirror of addAlignCenter with bit 16, clearing bit 8 when merging: pending 0x09 becomes
     * 0x19, then 0x11.
     */
    public final void addAlignRight() {
        laidOut = false;
        closeSection();
        byte flags = 16;
        if (pendingItem != null) {
            if (pendingItem.getType() != 1) {
                items.addElement(pendingItem);
            } else {
                flags = (byte)(0x10 | ((ByteValue)pendingItem).value);
                flags = (byte)(flags & ~0x8);
            }
        }
        pendingItem = new ByteValue(offset, flags);
    }

    public final void endAlignRight() {
        addTag((byte)16);
    }

    /**
     * The new format is stamped at the current offset and keeps ParagraphFormat's default
     * alignment and margins until the setters change them.
     */
    private void startSection() {
        pendingSection = new ParagraphFormat(offset);
    }

    /**
     * Does nothing while a section is open; otherwise it pushes the pending format, or a default
     * one, so content recorded after it falls inside a section. Opening a section forgets any open
     * transcription or symbol range, so a later begin call emits a fresh start item.
     */
    private void closeSection() {
        if (sectionOpen) {
            return;
        }
        laidOut = false;
        if (pendingSection == null) {
            startSection();
        }
        items.addElement(pendingSection);
        sectionOpen = true;
        pendingSection = null;
        transcriptionOpen = false;
        symbolsOpen = false;
    }

    /**
     * Without a pending format it first closes an open section with a ParagraphEnd at the current
     * offset and then starts a new format; repeated calls before any content edit the same pending
     * format, so alignment and margins end up in one ParagraphFormat item.
     */
    public final void setSectionAlignment(byte alignment) {
        if (pendingSection == null) {
            if (sectionOpen) {
                items.addElement(new ParagraphEnd(offset));
                sectionOpen = false;
            }
            startSection();
        }
        // laidOut is not cleared here; the format only reaches items through closeSection, which
        // clears it.
        pendingSection.alignment = alignment;
    }

    /**
     * layout reads rightMargin into its paraStartOffset, and both margins reduce the width
     * available to every line of the section.
     */
    public final void setSectionMargins(int marginLeft, int marginRight, int firstLineIndent) {
        if (pendingSection == null) {
            if (sectionOpen) {
                items.addElement(new ParagraphEnd(offset));
                sectionOpen = false;
            }
            startSection();
        }
        pendingSection.leftMargin = marginLeft;
        pendingSection.rightMargin = marginRight;
        pendingSection.firstLineIndent = firstLineIndent;
    }

    /**
     * closeSection runs first, so an empty section still produces a ParagraphFormat and
     * ParagraphEnd pair at the same offset.
     */
    public final void endSection() {
        laidOut = false;
        closeSection();
        items.addElement(new ParagraphEnd(offset));
        sectionOpen = false;
    }

    /**
     * Items are kept; only the lines are dropped, and the view returns to the top.
     */
    private void resetState() {
        lines.removeAllElements();
        laidOut = false;
        firstLine = 0;
    }

    /**
     * Linear search over the four break characters.
     */
    private static boolean isSpace(char ch) {
        boolean found = false;
        for (int i = 0; i < whitespaceChars.length; i++) {
            if (ch == whitespaceChars[i]) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Line breaks depend on the width, so a new rectangle discards the lines and scrolls back to
     * the first line.
     */
    public final void setBounds(int x, int y, int w, int h) {
        boundsX = x;
        boundsY = y;
        boundsWidth = w;
        boundsHeight = h;
        resetState();
    }

    // Breaks at whitespace; if not even the first word fits, cuts inside it.
    private static int fitPrefix(String segment, int endX, Font fontObj, IndexHolder breakRef) {
        // Returns how many characters of segment fit within endX, and stores the pixel width of
        // that prefix in breakRef.
        int strLen = segment.length();
        int charIdx = 0;
        int lastGoodPos = 0;
        if (breakRef != null) {
            breakRef.value = 0;
        }
        // Each pass skips to the next whitespace character, or to the end, and measures the prefix
        // including that character. With "ab cd", when "ab " fits but the whole string does not,
        // the first stop at index 2 fits and records 3, and the second stop at the end overflows,
        // so 3 is returned.
        while (true) {
            if (charIdx < strLen && !isSpace(segment.charAt(charIdx))) {
                charIdx++;
                continue;
            }
            int penX;
            if (charIdx == strLen) {
                penX = fontObj.stringWidth(segment);
            } else {
                penX = fontObj.substringWidth(segment, 0, charIdx + 1);
            }
            // On overflow, an earlier break point wins; if there is none, the code backs off one
            // character at a time from this boundary to find the longest prefix that fits,
            // returning 0 when not even one character fits.
            if (endX < penX) {
                if (lastGoodPos != 0) {
                    return lastGoodPos;
                }
                do {
                    charIdx--;
                    int width = fontObj.substringWidth(segment, 0, charIdx + 1);
                    if (width <= endX) {
                        if (breakRef != null) {
                            breakRef.value = width;
                        }
                        return charIdx + 1;
                    }
                } while (charIdx > 0);
                return 0;
            }
            // The whitespace character is counted in the fitted prefix, so its width is included
            // in breakRef.
            if (charIdx < strLen) {
                charIdx++;
            }
            lastGoodPos = charIdx;
            if (breakRef != null) {
                breakRef.value = penX;
            }
            if (charIdx >= strLen) {
                return lastGoodPos;
            }
        }
    }

    /**
     * Same algorithm as fitPrefix, measured with BitmapFont methods so styled runs break at the
     * widths of the bitmap glyphs.
     */
    private static int fitPrefixMetrics(String segment, int endX, BitmapFont fontObj, IndexHolder breakRef) {
        int strLen = segment.length();
        int charIdx = 0;
        int lastGoodPos = 0;
        if (breakRef != null) {
            breakRef.value = 0;
        }
        while (true) {
            if (charIdx < strLen && !isSpace(segment.charAt(charIdx))) {
                charIdx++;
                continue;
            }
            int penX;
            if (charIdx == strLen) {
                penX = fontObj.measureText(segment);
            } else {
                penX = fontObj.measureSubstring(segment, 0, charIdx + 1);
            }
            if (endX < penX) {
                if (lastGoodPos != 0) {
                    return lastGoodPos;
                }
                do {
                    charIdx--;
                    int width = fontObj.measureSubstring(segment, 0, charIdx + 1);
                    if (width <= endX) {
                        if (breakRef != null) {
                            breakRef.value = width;
                        }
                        return charIdx + 1;
                    }
                } while (charIdx > 0);
                return 0;
            }
            if (charIdx < strLen) {
                charIdx++;
            }
            lastGoodPos = charIdx;
            if (breakRef != null) {
                breakRef.value = penX;
            }
            if (charIdx >= strLen) {
                return lastGoodPos;
            }
        }
    }

    // Breaks only at whitespace; returns 0 if the first word does not fit.
    private static int fitWord(String segment, int endX, Font fontObj, IndexHolder breakRef) {
        // Unlike fitPrefix it never cuts a word: with "ab cd", if "ab " overflows then 0 is
        // returned even when "ab" alone would fit, because the measured width includes the
        // trailing space.
        int strLen = segment.length();
        int charIdx = 0;
        int lastGoodPos = 0;
        if (breakRef != null) {
            breakRef.value = 0;
        }
        while (true) {
            if (charIdx < strLen && !isSpace(segment.charAt(charIdx))) {
                charIdx++;
                continue;
            }
            int penX;
            // The last word is measured without a trailing character, and breakRef is only updated
            // when the whole segment fits.
            if (charIdx == strLen) {
                penX = fontObj.stringWidth(segment);
                if (breakRef != null && penX <= endX) {
                    breakRef.value = penX;
                }
                if (penX > endX) {
                    return lastGoodPos;
                }
                return strLen;
            }
            penX = fontObj.substringWidth(segment, 0, charIdx + 1);
            if (endX < penX) {
                return lastGoodPos;
            }
            charIdx++;
            lastGoodPos = charIdx;
            if (breakRef != null) {
                breakRef.value = penX;
            }
            if (charIdx >= strLen) {
                return lastGoodPos;
            }
        }
    }

    /**
     * Same algorithm as fitWord, measured with BitmapFont methods for styled runs.
     */
    private static int fitWordMetrics(String segment, int endX, BitmapFont fontObj, IndexHolder breakRef) {
        int strLen = segment.length();
        int charIdx = 0;
        int lastGoodPos = 0;
        if (breakRef != null) {
            breakRef.value = 0;
        }
        while (true) {
            if (charIdx < strLen && !isSpace(segment.charAt(charIdx))) {
                charIdx++;
                continue;
            }
            int penX;
            if (charIdx == strLen) {
                penX = fontObj.measureText(segment);
                if (breakRef != null && penX <= endX) {
                    breakRef.value = penX;
                }
                if (penX > endX) {
                    return lastGoodPos;
                }
                return strLen;
            }
            penX = fontObj.measureSubstring(segment, 0, charIdx + 1);
            if (endX < penX) {
                return lastGoodPos;
            }
            charIdx++;
            lastGoodPos = charIdx;
            if (breakRef != null) {
                breakRef.value = penX;
            }
            if (charIdx >= strLen) {
                return lastGoodPos;
            }
        }
    }

    /**
     * layout applies the size through TextStyle when it reaches this position, and the size is
     * later passed to getMetrics or createMetrics for styled runs.
     */
    public final void setFontSize(int size) {
        laidOut = false;
        closeSection();
        items.addElement(new FontSizeMark(offset, size));
    }

    /**
     * Recorded like the font size and applied to TextStyle when layout reaches the position.
     */
    public final void setColor(int color) {
        laidOut = false;
        closeSection();
        items.addElement(new ColorMark(offset, color));
    }

    /**
     * Only a position is recorded; TabMark carries no width of its own.
     */
    public final void addTab() {
        laidOut = false;
        closeSection();
        items.addElement(new TabMark(offset));
    }

    /**
     * An open link is closed first, so links never nest; hasSelection serves as the link-open flag
     * while building, and selectionStart remembers where the link began.
     */
    public final void beginLink(String name, int id) {
        if (hasSelection) {
            endLink();
        }
        laidOut = false;
        closeSection();
        items.addElement(new LinkStart(offset, name, id));
        hasSelection = true;
        selectionStart = offset;
    }

    /**
     * closeSection runs even when no link is open.
     */
    public final void endLink() {
        laidOut = false;
        closeSection();
        if (!hasSelection) {
            return;
        }
        hasSelection = false;
        // A link with no text between begin and end is dropped: the loop walks back to the most
        // recent type 7 item and removes it, so a beginLink at 10 followed by an endLink at 10
        // leaves neither item.
        if (offset == selectionStart) {
            int idx = items.size() - 1;
            Annotation it;
            do {
                it = (Annotation)items.elementAt(idx);
                // In this do-while, continue jumps to the condition, so idx still decreases.
                if (it.getType() != 7) {
                    continue;
                }
                items.removeElementAt(idx);
                return;
            } while (--idx >= 0);
            return;
        }
        selectionStart = 0;
        items.addElement(new LinkEnd(offset));
    }

    /**
     * Only a position is recorded here; BulletMark takes its effect during layout and drawing.
     */
    public final void addBullet() {
        laidOut = false;
        closeSection();
        items.addElement(new BulletMark(offset));
    }

    /**
     * The check follows closeSection because opening a new section clears transcriptionOpen;
     * repeated begins are ignored and an end without a begin is ignored.
     */
    public final void beginTranscription() {
        laidOut = false;
        closeSection();
        if (transcriptionOpen) {
            return;
        }
        items.addElement(new TranscriptionStart(offset));
        transcriptionOpen = true;
    }

    public final void endTranscription() {
        laidOut = false;
        closeSection();
        if (!transcriptionOpen) {
            return;
        }
        items.addElement(new TranscriptionEnd(offset));
        transcriptionOpen = false;
    }

    /**
     * Same pairing rules as transcription: closeSection may clear symbolsOpen, and a repeated
     * begin adds nothing.
     */
    public final void beginSymbols() {
        laidOut = false;
        closeSection();
        if (symbolsOpen) {
            return;
        }
        items.addElement(new SymbolsStart(offset));
        symbolsOpen = true;
    }

    public final void endSymbols() {
        laidOut = false;
        closeSection();
        if (!symbolsOpen) {
            return;
        }
        items.addElement(new SymbolsEnd(offset));
        symbolsOpen = false;
    }

    /**
     * Does nothing before layout or when the first line is already at the top.
     */
    private void stepLineBack() {
        if (!laidOut) {
            return;
        }
        if (firstLine <= 0) {
            return;
        }
        firstLine--;
    }

    /**
     * Advances only while text still overflows the view: some line from firstLine on must have its
     * bottom at least boundsHeight - 5 below the first visible top. With height 100 and 20-pixel
     * lines it needs a line whose bottom is at 100, the fifth; four remaining lines (bottom 80)
     * leave firstLine unchanged.
     */
    private void stepLineForward() {
        if (!laidOut) {
            return;
        }
        int lastLine = lines.size() - 1;
        if (firstLine > lastLine) {
            return;
        }
        TextLayout first = (TextLayout)lines.elementAt(firstLine);
        int totalLines = lines.size();
        int refTop = first.top;
        boolean canAdvance = false;
        for (int li = firstLine; li < totalLines; li++) {
            TextLayout ln = (TextLayout)lines.elementAt(li);
            int gap = ln.top + ln.lineHeight - refTop;
            if (gap >= boundsHeight - 5) {
                canAdvance = true;
                break;
            }
        }
        if (canAdvance) {
            firstLine++;
        }
    }

    private void stepPageBack() {
        if (!laidOut) {
            return;
        }
        if (firstLine >= lines.size()) {
            return;
        }
        TextLayout first = (TextLayout)lines.elementAt(firstLine);
        int refTop = first.top;
        boolean pageFull = false;
        for (int li = firstLine; li >= 0; li--) {
            TextLayout ln = (TextLayout)lines.elementAt(li);
            int gap = refTop - ln.top;
            if (gap > boundsHeight - 5) {
                pageFull = true;
                break;
            }
            firstLine = li;
        }
        if (!pageFull) {
            firstLine = 0;
        }
    }

    /**
     * Moves firstLine to the last line whose top lies within boundsHeight - 5 of the current top,
     * so the bottom visible line becomes the new top. With height 100 and 20-pixel lines from top
     * 0, lines up to top 80 qualify and firstLine becomes 4.
     */
    private void stepPageForward() {
        if (!laidOut) {
            return;
        }
        int lastLine = lines.size() - 1;
        if (firstLine > lastLine) {
            return;
        }
        TextLayout first = (TextLayout)lines.elementAt(firstLine);
        int totalLines = lines.size();
        int refTop = first.top;
        for (int li = firstLine; li < totalLines; li++) {
            TextLayout ln = (TextLayout)lines.elementAt(li);
            int gap = ln.top - refTop;
            if (gap > boundsHeight - 5) {
                break;
            }
            firstLine = li;
        }
    }

    /**
     * Binary search over item positions; returns 0 for no items.
     */
    private int findItemIndex(int pos) {
        if (items.size() <= 0) {
            return 0;
        }
        int lo = 0;
        int hi = items.size() - 1;
        Annotation ann = null;
        int mid = 0;
        int half;
        boolean found = false;
        do {
            int range = hi - lo;
            half = range / 2;
            mid = lo + half;
            ann = (Annotation)items.elementAt(mid);
            if (ann.position < pos) {
                lo = mid;
            } else if (ann.position > pos) {
                hi = mid;
            } else {
                found = true;
                break;
            }
        } while (half > 0);
        // When no item has position pos, the result is the lower end of the last range narrowed
        // to, which is only a nearby index; callers use it as a starting point for a scan.
        if (!found) {
            return mid;
        }
        // Many items share an offset, so the search walks back to the first item at pos.
        int best = mid;
        int idx = mid;
        while (idx >= 0) {
            ann = (Annotation)items.elementAt(idx);
            if (ann.position != pos) {
                break;
            }
            best = idx;
            idx--;
        }
        return best;
    }

    /**
     * Binary search over line ranges that narrows until two adjacent lines remain, then takes the
     * higher one if it starts at or before pos; a position before every line gives the lower
     * index.
     */
    private int findLineIndex(int pos) {
        if (lines.size() <= 0) {
            return 0;
        }
        int lo = 0;
        int hi = lines.size() - 1;
        TextLayout ln = null;
        int mid = 0;
        int half;
        do {
            int gap = hi - lo;
            if (gap <= 1) {
                ln = (TextLayout)lines.elementAt(hi);
                if (ln.start > pos) {
                    mid = lo;
                } else {
                    mid = hi;
                }
                return mid;
            }
            int range = hi - lo + 1;
            half = range / 2;
            mid = lo + half;
            ln = (TextLayout)lines.elementAt(mid);
            // A line's end equals the next line's start, so a position on a break can match either
            // line; updateSelection corrects the end line for this.
            if (ln.start > pos) {
                hi = mid;
            } else if (ln.end < pos) {
                lo = mid;
            } else {
                break;
            }
        } while (half > 0);
        return mid;
    }

    /**
     * Selects the first type 7 item from startIdx onward whose position is past scrollAnchor and
     * not beyond the end of the last fully visible line. For example, with an anchor of 40, links
     * at 30 and 60 and a visible end of 200, it selects the link at 60; a next link at 250 selects
     * nothing, and the caller scrolls instead.
     */
    private void selectAt(int startIdx) {
        hasSelection = false;
        selectionStart = 0;
        int totalItems = items.size();
        if (startIdx >= totalItems) {
            return;
        }
        if (startIdx < 0) {
            startIdx = 0;
        }
        Annotation lastAnn = (Annotation)items.lastElement();
        TextLayout ln = null;
        // Before layout, the limit is the last item's position, so any later link qualifies.
        int targetEnd = lastAnn.position;
        int totalLines = lines.size();
        if (laidOut && totalLines > 0) {
            ln = (TextLayout)lines.elementAt(firstLine);
            int refTop = ln.top;
            int li = firstLine;
            while (li < totalLines) {
                ln = (TextLayout)lines.elementAt(li);
                int gap = ln.top + ln.lineHeight - refTop;
                // A line counts as visible only if its bottom is within boundsHeight of the first
                // visible top, with no 5-pixel margin here.
                if (gap > boundsHeight) {
                    break;
                }
                targetEnd = ln.end;
                li++;
            }
        }
        for (int idx = startIdx; idx < totalItems; idx++) {
            Annotation it = (Annotation)items.elementAt(idx);
            if (it.position > targetEnd) {
                return;
            }
            if (it.getType() != 7) {
                continue;
            }
            if (scrollAnchor >= it.position) {
                continue;
            }
            hasSelection = true;
            selectionStart = it.position;
            selectionIndex = idx;
            return;
        }
    }

    /**
     * Mirror of selectAt, scanning backwards for a type 7 item before scrollAnchor but not before
     * the start of the first visible line; a startIdx of zero or less selects nothing.
     */
    private void selectBefore(int startIdx) {
        hasSelection = false;
        selectionStart = 0;
        if (startIdx >= items.size()) {
            return;
        }
        if (startIdx <= 0) {
            return;
        }
        TextLayout ln = null;
        int minPos = 0;
        int totalLines = lines.size();
        if (laidOut && totalLines > 0) {
            ln = (TextLayout)lines.elementAt(firstLine);
            minPos = ln.start;
        }
        for (int idx = startIdx; idx >= 0; idx--) {
            Annotation it = (Annotation)items.elementAt(idx);
            if (it.position < minPos) {
                return;
            }
            if (it.getType() != 7) {
                continue;
            }
            if (scrollAnchor <= it.position) {
                continue;
            }
            hasSelection = true;
            selectionStart = it.position;
            selectionIndex = idx;
            return;
        }
    }

    /**
     * Returns the end position of the last line whose bottom fits within boundsHeight of the first
     * visible top, or 0 before layout.
     */
    private int measureSelectedStart() {
        int targetEnd = 0;
        TextLayout ln = null;
        int lineCount = lines.size();
        if (laidOut && lineCount > 0) {
            ln = (TextLayout)lines.elementAt(firstLine);
            int refTop = ln.top;
            int li = firstLine;
            while (li < lineCount) {
                ln = (TextLayout)lines.elementAt(li);
                int gap = ln.top + ln.lineHeight - refTop;
                if (gap > boundsHeight) {
                    break;
                }
                targetEnd = ln.end;
                li++;
            }
        }
        return targetEnd;
    }

    /**
     * Returns the start position of the first visible line, or 0 before layout.
     */
    private int measureLineStart() {
        int textStart = 0;
        TextLayout ln = null;
        int lineCount = lines.size();
        if (laidOut && lineCount > 0) {
            ln = (TextLayout)lines.elementAt(firstLine);
            textStart = ln.start;
        }
        return textStart;
    }

    /**
     * Works out which lines the selected link covers, scrolls so that they are visible, and
     * records them for highlighting.
     */
    private boolean updateSelection() {
        if (!hasSelection) {
            return false;
        }
        int startLineIdx = findLineIndex(selectionStart);
        int selEnd = selectionStart;
        int totalItems = items.size();
        Annotation marker = null;
        // The link ends at the first type 8 item at or after the link start; without one, the end
        // stays at the start.
        for (int idx = selectionIndex; idx < totalItems; idx++) {
            marker = (Annotation)items.elementAt(idx);
            if (marker.getType() == 8) {
                selEnd = marker.position;
                break;
            }
        }
        int endLineIdx = findLineIndex(selEnd);
        int endLine = 0;
        // An end line before the start line makes the selection unusable, so it is dropped.
        if (endLineIdx < startLineIdx) {
            hasSelection = false;
            return false;
        }
        int totalLines = lines.size();
        endLine = totalLines - 1;
        TextLayout ln = (TextLayout)lines.elementAt(firstLine);
        int refTop = ln.top;
        for (int li = firstLine; li < totalLines; li++) {
            ln = (TextLayout)lines.elementAt(li);
            // If the end line begins exactly at the link's end, the link text finished on the
            // previous line, so the end moves back; this is only seen for lines at or after
            // firstLine.
            if (li == endLineIdx && ln.start == selEnd && endLineIdx > startLineIdx) {
                endLineIdx--;
            }
            int gap = ln.top - refTop;
            // endLine becomes the first line whose top lies a full view height below the first
            // visible top, or the last line when there is none.
            if (gap >= boundsHeight) {
                endLine = li;
                break;
            }
        }
        if (endLineIdx < firstLine) {
            firstLine = startLineIdx;
        } else if (startLineIdx > endLine) {
            int shift = endLineIdx - endLine;
            firstLine = firstLine + shift;
            if (startLineIdx < firstLine) {
                firstLine = startLineIdx;
            }
        }
        highlightFrom = startLineIdx;
        highlightTo = endLineIdx;
        scrollAnchor = selectionStart;
        return true;
    }

    /**
     * Walks back from the newest item and labels the most recent link start, but stops without
     * labelling if a type 8 item comes first, so only a link still open gets the label.
     */
    public final void setLinkText(String txt) {
        if (items.size() <= 0) {
            return;
        }
        int idx = items.size() - 1;
        Annotation ann = null;
        boolean handled = false;
        do {
            ann = (Annotation)items.elementAt(idx);
            switch (ann.getType()) {
                case 7:
                    LinkStart linkNode = (LinkStart)ann;
                    linkNode.setLabel(txt);
                    handled = true;
                    break;
                case 8:
                    handled = true;
                    break;
            }
            idx--;
        } while (!handled && idx >= 0);
    }

    /**
     * Rebuilds every line from items; paint calls it when laidOut is false.
     */
    private void layout() {
        if (laidOut) {
            return;
        }
        // An open link or section is closed first so that every link start has an end; laidOut is
        // set true only afterwards because endLink and endSection clear it.
        if (hasSelection) {
            endLink();
        }
        if (sectionOpen) {
            endSection();
        }
        if (items.size() <= 0) {
            laidOut = true;
            return;
        }
        laidOut = true;
        // Accumulates the effect of style items; it is reset at each paragraph format.
        TextStyle style = new TextStyle();
        // Paragraph geometry from the latest ParagraphFormat: paraMarginW is the left margin,
        // paraStartOffset the right margin, and paraIndentOffset the first-line indent.
        int paraStartOffset = 0;
        int paraMarginW = 0;
        int paraIndentOffset = 0;
        byte paraAlign = 1;
        TextLayout line = null;
        int maxW = boundsWidth;
        // Index in text up to which characters have been placed on lines.
        int textPos = 0;
        // Hanging indent set by type 14 items; lines started later in the paragraph begin after
        // it, and each paragraph format resets it.
        int runningW = 0;
        // Top of the next line, in layout coordinates; it grows with each new line and whenever a
        // taller run raises a line's height.
        int yPos = 0;
        // Content width of the line after the last fitted chunk, used by the box and snapping
        // steps after a run.
        int fitW = 0;
        // Marks the paragraph's first line, which gets the first-line indent.
        boolean firstOfPara = true;
        int totalItems = items.size();
        IndexHolder breakResult = new IndexHolder(0);
        // the lines are laid out again from the first item: the state each item leaves is not kept with them
        lines.removeAllElements();
        BitmapFont metrics = null;
        // Each item takes effect at once when textPos has reached its position; otherwise
        // needsFlush is set, the text up to the item is laid out first, and the item is handled
        // after the run.
        for (int idx = 0; idx < totalItems; idx++) {
            boolean needsFlush = false;
            Annotation item = (Annotation)items.elementAt(idx);
            switch (item.getType()) {
                // A paragraph format ends any line in progress at its own position and takes the
                // new margins, alignment and a fresh style.
                case 5:
                    paraMarginW = ((ParagraphFormat)item).leftMargin;
                    paraStartOffset = ((ParagraphFormat)item).rightMargin;
                    paraIndentOffset = ((ParagraphFormat)item).firstLineIndent;
                    paraAlign = ((ParagraphFormat)item).alignment;
                    runningW = 0;
                    style.reset();
                    style.position = item.position;
                    if (line != null) {
                        line.end = item.position;
                        lines.addElement(line);
                        line = null;
                    }
                    break;
                // Types 13 and 14 snap the line to the next multiple of emWidth, capped at the
                // remaining width: with emWidth 20, content 45 becomes (45 + 20) / 20 * 20 = 60,
                // and content 40 also becomes 60, so it always advances. Type 14 also keeps the
                // snapped width as runningW; with no line in progress, a new line starts holding
                // one emWidth.
                case 13:
                case 14:
                    if (textPos == item.position) {
                        if (line != null) {
                            int remaining = maxW - paraMarginW - paraStartOffset;
                            if (firstOfPara) {
                                remaining -= paraIndentOffset;
                            }
                            // advance to the next multiple of emWidth
                            int units = (line.contentWidth + emWidth) / emWidth;
                            int snapped = units * emWidth;
                            if (snapped > remaining) {
                                snapped = remaining;
                            } else if (item.getType() == 14) {
                                runningW = snapped;
                            }
                            line.contentWidth = snapped;
                            // This break leaves the switch.
                            break;
                        }
                        int lineX = paraMarginW;
                        if (firstOfPara) {
                            lineX += paraIndentOffset;
                        }
                        line = new TextLayout(maxW, lineX, paraStartOffset);
                        Font segFont = style.buildFont();
                        int segH = segFont.getHeight();
                        int segLeading = segH - segFont.getBaselinePosition();
                        line.updateDescent(segLeading);
                        line.lineHeight = segH;
                        line.indent = runningW;
                        line.top = yPos;
                        yPos += line.lineHeight;
                        line.applyStyle(style);
                        line.setStart(item.position);
                        line.end = item.position;
                        line.alignment = paraAlign;
                        line.contentWidth = emWidth;
                        line.cursor = idx;
                        if (item.getType() == 14) {
                            runningW = emWidth;
                        }
                        break;
                    }
                    needsFlush = true;
                    break;
                // Reserves a square as wide as the current font height, raising the line height if
                // needed; when it does not fit, the line ends and a new line starts holding the
                // square.
                case 9:
                    if (textPos >= item.position) {
                        if (line != null) {
                            int remaining = maxW - paraMarginW - paraStartOffset;
                            if (firstOfPara) {
                                remaining -= paraIndentOffset;
                            }
                            Font sf = style.buildFont();
                            int shSize = sf.getHeight();
                            if (line.lineHeight < shSize) {
                                yPos += shSize - line.lineHeight;
                                line.lineHeight = shSize;
                            }
                            int newContent = line.contentWidth + shSize;
                            if (newContent > remaining) {
                                line.end = item.position;
                                lines.addElement(line);
                                line = null;
                            } else {
                                line.contentWidth = newContent;
                            }
                        }
                        if (line == null) {
                            int lineX = paraMarginW;
                            if (firstOfPara) {
                                lineX += paraIndentOffset;
                            }
                            line = new TextLayout(maxW, lineX, paraStartOffset);
                            Font boxFont = style.buildFont();
                            int boxSize = boxFont.getHeight();
                            int boxLeading = boxSize - boxFont.getBaselinePosition();
                            line.updateDescent(boxLeading);
                            line.lineHeight = boxSize;
                            line.indent = runningW;
                            line.top = yPos;
                            yPos += line.lineHeight;
                            line.applyStyle(style);
                            line.setStart(item.position);
                            line.end = item.position;
                            line.alignment = paraAlign;
                            line.contentWidth = boxSize;
                            line.cursor = idx;
                        }
                        break;
                    }
                    needsFlush = true;
                    break;
                // Ends the current line without starting a new paragraph.
                case 10:
                    if (textPos >= item.position) {
                        if (line != null) {
                            line.end = item.position;
                            lines.addElement(line);
                            line = null;
                        }
                        break;
                    }
                    needsFlush = true;
                    break;
                // Ends the current line and marks the next one as a paragraph's first; with no
                // line in progress it emits an empty line of the font height, so consecutive items
                // of this type leave blank lines.
                case 6:
                    if (textPos >= item.position) {
                        if (line != null) {
                            line.end = item.position;
                            lines.addElement(line);
                            line = null;
                        } else {
                            int lineX = paraMarginW;
                            if (firstOfPara) {
                                lineX += paraIndentOffset;
                            }
                            line = new TextLayout(maxW, lineX, paraStartOffset);
                            Font brkFont = style.buildFont();
                            int brkHeight = brkFont.getHeight();
                            int brkLeading = brkHeight - brkFont.getBaselinePosition();
                            line.updateDescent(brkLeading);
                            line.lineHeight = brkHeight;
                            line.indent = runningW;
                            line.top = yPos;
                            yPos += line.lineHeight;
                            line.applyStyle(style);
                            line.setStart(item.position);
                            line.end = item.position;
                            line.alignment = paraAlign;
                            line.contentWidth = 0;
                            line.cursor = idx;
                            lines.addElement(line);
                            line = null;
                        }
                        firstOfPara = true;
                        break;
                    }
                    needsFlush = true;
                    break;
                // Any other item changes the style at once when textPos is at its position.
                default:
                    if (textPos == item.position) {
                        style.apply(item);
                        break;
                    }
                    needsFlush = true;
                    break;
            }
            if (!needsFlush) {
                continue;
            }
            // lay out the text between textPos and this item
            int remaining = maxW - paraMarginW - paraStartOffset - runningW;
            if (firstOfPara) {
                remaining -= paraIndentOffset;
            }
            Font runFont = style.buildFont();
            int h;
            // Unstyled runs are measured with the system font; styled runs use BitmapFont metrics,
            // shared per size in transcription and newly created otherwise, with the line height
            // taken from the metrics' ascent.
            if (!style.isStyled()) {
                h = runFont.getHeight();
            } else {
                metrics = style.transcription ? getMetrics(style.getSize()) : createMetrics(style.getSize());
                h = metrics.ascent;
            }
            int lineHeight = h;
            // On a continuing line the width already used is subtracted, with runningW added back
            // since it was already taken off. A taller run raises the line and pushes yPos down by
            // the difference: a 12-pixel line meeting a 16-pixel run adds 4.
            if (line != null) {
                remaining -= line.indent + line.contentWidth - runningW;
                if (line.lineHeight < lineHeight) {
                    yPos += lineHeight - line.lineHeight;
                    line.lineHeight = lineHeight;
                }
            } else {
                // The first-line indent is applied once, and firstOfPara is cleared so later lines
                // do not get it.
                if (firstOfPara) {
                    line = new TextLayout(maxW, paraMarginW + paraIndentOffset, paraStartOffset);
                    firstOfPara = false;
                } else {
                    line = new TextLayout(maxW, paraMarginW, paraStartOffset);
                }
                line.cursor = idx;
                line.lineHeight = lineHeight;
                line.alignment = paraAlign;
                line.indent = runningW;
                line.top = yPos;
                yPos += line.lineHeight;
                line.applyStyle(style);
                line.setStart(textPos);
            }
            int baseY;
            if (!style.isStyled()) {
                baseY = runFont.getBaselinePosition();
            } else {
                baseY = metrics.getLineHeight();
            }
            // Space below the baseline: the line height minus the baseline offset of the font or
            // metrics in use.
            line.updateDescent(lineHeight - baseY);
            boolean itemDone = false;
            // Places as much of text[textPos, item.position) as fits. An empty line uses the
            // prefix fitter, which may cut a word, and is forced to take at least one character so
            // the loop always advances; a non-empty line takes only whole words, so 0 pushes the
            // word to the next line.
            do {
                String chunk = text.substring(textPos, item.position);
                IndexHolder fitResult = breakResult;
                fitResult.value = 0;
                int consumed = 0;
                if (line.isEmpty()) {
                    if (!style.isStyled()) {
                        consumed = fitPrefix(chunk, remaining, runFont, fitResult);
                    } else {
                        consumed = fitPrefixMetrics(chunk, remaining, metrics, fitResult);
                    }
                    if (consumed == 0) {
                        consumed = 1;
                    }
                } else if (!style.isStyled()) {
                    consumed = fitWord(chunk, remaining, runFont, fitResult);
                } else {
                    consumed = fitWordMetrics(chunk, remaining, metrics, fitResult);
                }
                int added = fitResult.value;
                line.contentWidth += added;
                fitW = line.contentWidth;
                textPos += consumed;
                line.end = textPos;
                // When the chunk is only partly placed, the line is stored and a continuation line
                // starts at textPos with the full width less runningW, the same height and style,
                // and no first-line indent. For example, "hello world" in 50 pixels, where "hello
                // " takes 36 and the whole string 80, places 6 characters and moves "world" to the
                // next line.
                if (textPos == item.position) {
                    itemDone = true;
                } else {
                    lines.addElement(line);
                    remaining = maxW - paraMarginW - paraStartOffset - runningW;
                    line = new TextLayout(maxW, paraMarginW, paraStartOffset);
                    int baseLW;
                    if (!style.isStyled()) {
                        baseLW = runFont.getBaselinePosition();
                    } else {
                        baseLW = metrics.getLineHeight();
                    }
                    line.updateDescent(lineHeight - baseLW);
                    firstOfPara = false;
                    line.cursor = idx;
                    line.lineHeight = lineHeight;
                    line.indent = runningW;
                    line.top = yPos;
                    yPos += line.lineHeight;
                    line.applyStyle(style);
                    line.setStart(textPos);
                    line.alignment = paraAlign;
                    if (textPos > item.position) {
                        itemDone = true;
                    }
                }
            } while (!itemDone);
            // The item that caused the flush now takes effect against the line in progress; items
            // not handled below are applied to the style.
            boolean lineHandled = false;
            // Ends the line and starts a new paragraph, as in the immediate case.
            if (item.getType() == 6) {
                if (line != null) {
                    lines.addElement(line);
                    line = null;
                }
                firstOfPara = true;
                lineHandled = true;
            } else if (item.getType() == 10) {
                if (line != null) {
                    lines.addElement(line);
                    line = null;
                }
                lineHandled = true;
            } else if (item.getType() == 9) {
                // The square joins the line if the room left after the run is at least the line
                // height; otherwise the line ends and a new line starts holding the square.
                if (line != null) {
                    int leftover = remaining - fitW;
                    if (leftover < lineHeight) {
                        line.end = item.position;
                        lines.addElement(line);
                        line = null;
                    } else {
                        line.contentWidth += lineHeight;
                        lineHandled = true;
                    }
                }
                if (line == null) {
                    line = new TextLayout(maxW, paraMarginW, paraStartOffset);
                    int boxLW;
                    if (!style.isStyled()) {
                        boxLW = runFont.getBaselinePosition();
                    } else {
                        boxLW = metrics.getLineHeight();
                    }
                    line.updateDescent(lineHeight - boxLW);
                    line.lineHeight = lineHeight;
                    line.indent = runningW;
                    line.top = yPos;
                    yPos += line.lineHeight;
                    line.applyStyle(style);
                    line.setStart(item.position);
                    line.end = item.position;
                    line.alignment = paraAlign;
                    line.contentWidth = lineHeight;
                    line.cursor = idx;
                }
                lineHandled = true;
            } else if (item.getType() == 13 || item.getType() == 14) {
                if (line != null) {
                    // Same snapping as the immediate case, measured from the run's width; when the
                    // snapped width passes the room left, the line fills to that room and ends.
                    int units = (fitW + emWidth) / emWidth;
                    int snapped = units * emWidth;
                    if (snapped > remaining) {
                        line.contentWidth = remaining;
                        line.end = item.position;
                        lines.addElement(line);
                        line = null;
                    } else {
                        line.contentWidth = snapped;
                        if (item.getType() == 14) {
                            runningW = snapped;
                        }
                    }
                }
                lineHandled = true;
            }
            // Style items reached after pending text apply only now, so a style starts exactly at
            // its position.
            if (!lineHandled) {
                style.apply(item);
            }
        }
        // Rebuilt lines invalidate any selection, highlight range and scroll anchor, so navigation
        // restarts from scratch.
        hasSelection = false;
        selectionStart = 0;
        scrollAnchor = 0;
        navState = 0;
    }

    /**
     * Lays out lazily and, if there are no lines, returns without clearing the background.
     */
    public final void paint(Graphics surface) {
        if (!laidOut) {
            layout();
        }
        int lineCount = lines.size();
        if (lineCount <= 0) {
            return;
        }
        surface.setColor(0xFFFFFF);
        surface.fillRect(boundsX, boundsY, boundsWidth, boundsHeight);
        TextLayout ln = (TextLayout)lines.elementAt(firstLine);
        int refTop = ln.top;
        // Shifts the layout coordinates so that the first visible line's top sits 5 pixels below
        // boundsY; drawY is the origin passed to every line.
        int drawY = boundsY + 5 - refTop;
        if (!hasSelection) {
            for (int li = firstLine; li < lineCount; li++) {
                ln = (TextLayout)lines.elementAt(li);
                int gap = ln.top - refTop;
                // Drawing stops at the first line whose top lies boundsHeight - 5 or more below
                // the first visible top.
                if (gap >= boundsHeight - 5) {
                    return;
                }
                ln.drawLine(this, surface, boundsX, drawY, text, items);
            }
            return;
        }
        for (int li = firstLine; li < lineCount; li++) {
            ln = (TextLayout)lines.elementAt(li);
            int gap = ln.top - refTop;
            if (gap >= boundsHeight - 5) {
                return;
            }
            // Lines inside the highlight range are drawn with the selected item's index so the
            // link can be marked.
            if (li >= highlightFrom && li <= highlightTo) {
                ln.drawLineWithSelection(this, surface, boundsX, drawY, text, items, selectionIndex);
            } else {
                ln.drawLine(this, surface, boundsX, drawY, text, items);
            }
        }
    }

    /**
     * Steps back to the previous link, or scrolls up one line when none is visible.
     */
    private void moveSelectionPrev() {
        int prevIdx = 0;
        int scrollPos = 0;
        // Searches from the item before the current selection, unless the last move was backward
        // and the anchor already lies before the selection.
        if (hasSelection && (navState == 0 || scrollAnchor >= selectionStart)) {
            prevIdx = selectionIndex - 1;
            if (selectionIndex == 0) {
                hasSelection = false;
            } else {
                selectBefore(prevIdx);
            }
        } else {
            // Otherwise the search starts at the end of the visible text, or at the anchor when
            // already moving backward and the anchor is earlier.
            scrollPos = measureSelectedStart();
            if (navState == 1 && scrollAnchor < scrollPos) {
                scrollPos = scrollAnchor;
            }
            prevIdx = findItemIndex(scrollPos);
            selectBefore(prevIdx);
        }
        navState = 1;
        // With no link found, the anchor becomes the start of the top line before scrolling up one
        // line, so the next press finds links in the newly revealed line: selectBefore accepts
        // positions before the anchor and from the new top line's start onward.
        if (!hasSelection) {
            scrollPos = measureLineStart();
            scrollAnchor = scrollPos;
            stepLineBack();
        } else {
            updateSelection();
        }
    }

    /**
     * Mirror of moveSelectionPrev: it searches forward from the item after the selection, or from
     * the top line's start or a later anchor, and when nothing is found it sets the anchor to the
     * end of the visible text and scrolls down one line.
     */
    private void moveSelectionNext() {
        int nextIdx = 0;
        int scrollPos = 0;
        if (hasSelection) {
            nextIdx = selectionIndex + 1;
            if (nextIdx >= items.size()) {
                hasSelection = false;
            } else {
                selectAt(nextIdx);
            }
        } else {
            scrollPos = measureLineStart();
            if (navState == 0 && scrollAnchor > scrollPos) {
                scrollPos = scrollAnchor;
            }
            nextIdx = findItemIndex(scrollPos);
            selectAt(nextIdx);
        }
        navState = 0;
        if (!hasSelection) {
            scrollPos = measureSelectedStart();
            scrollAnchor = scrollPos;
            stepLineForward();
        } else {
            updateSelection();
        }
    }

    /**
     * Requires a listener and a selected item of type 7; the resolved text goes to the listener's
     * setQuery.
     */
    public final void activateLink() {
        if (listener == null) {
            return;
        }
        if (!hasSelection) {
            return;
        }
        Annotation item = (Annotation)items.elementAt(selectionIndex);
        if (item.getType() != 7) {
            return;
        }
        LinkStart labelItem = (LinkStart)item;
        String activeLabel = resolveLinkText(labelItem);
        listener.setQuery(activeLabel);
    }

    /**
     * Codes 1 and 6 move between links or scroll by a line, 2 and 5 scroll by a page, and 8
     * activates the selected link; other codes are ignored.
     */
    public final void handleKey(int keyType) {
        switch (keyType) {
            case 1:
                moveSelectionPrev();
                break;
            case 2:
                stepPageBack();
                break;
            case 5:
                stepPageForward();
                break;
            case 6:
                moveSelectionNext();
                break;
            case 8:
                activateLink();
                break;
        }
    }

    /**
     * Held keys scroll by one line without touching the link selection.
     */
    public final void handleKeyRepeat(int keyType) {
        switch (keyType) {
            case 6:
                stepLineForward();
                break;
            case 1:
                stepLineBack();
                break;
        }
    }

    /**
     * A non-empty explicit label wins and is returned as a new String.
     */
    private String resolveLinkText(LinkStart labelItem) {
        int labelEnd = 0;
        if (labelItem == null) {
            return null;
        }
        if (labelItem.label.length() > 0) {
            String lbl = new String(labelItem.label);
            return lbl;
        }
        // without an explicit label the link text runs up to the closing marker
        int labelStart = labelItem.position;
        // The scan starts just after the first item at the link's position; with no type 8 item
        // after it, labelEnd stays at labelStart and the result is the empty string.
        int startIdx = findItemIndex(labelStart) + 1;
        int totalItems = items.size();
        labelEnd = labelStart;
        for (int idx = startIdx; idx < totalItems; idx++) {
            Annotation next = (Annotation)items.elementAt(idx);
            if (next.getType() != 8) {
                continue;
            }
            labelEnd = next.position;
            break;
        }
        String result = text.substring(labelStart, labelEnd);
        return result;
    }
}
