/*
 * Holds one laid-out line of a text flow and draws it. The fields record the line's vertical place
 * and height, its text range, the index of the first annotation item on it, and the style in force
 * where it starts. Drawing walks the flow's items from cursor. It paints each text run between
 * item positions with drawRun and applies style items to a copy of the line's style. It also draws
 * bullet dots and moves to tab stops, and stops at a type 5 or 6 item or at the first item past
 * the line's end. The leftover width is shared out by alignment to place the line horizontally.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLayout
{
    /**
     * Offset of the line's top from the y given to drawLine; with lineHeight and below it fixes
     * the baseline.
     */
    public int top;
    public int lineHeight;
    /**
     * start and end bound the line's characters as text[start, end); the line is empty while they
     * are equal.
     */
    public int start;
    public int end;
    public int indent;
    /**
     * Width of the line's content, used to share out leftover width and to test whether a bullet
     * at the end still fits.
     */
    public int contentWidth;
    public byte alignment;
    public int cursor; // index of the item the line starts at
    public TextStyle style;
    /**
     * Fixed per line from the constructor: the free width is maxWidth - x - rightMargin - indent -
     * contentWidth.
     */
    private int maxWidth;
    private int x;
    private int rightMargin;
    private int below; // the most any run of the line reaches below its baseline
    
    public TextLayout(final int maxWidth, final int x, final int rightMargin) {
        this.maxWidth = maxWidth;
        this.x = x;
        this.rightMargin = rightMargin;
        this.style = new TextStyle();
    }
    
    /**
     * The line keeps its own TextStyle object, filled from the given style by copyTo.
     */
    public final void applyStyle(final TextStyle textStyle) {
        textStyle.copyTo(this.style);
    }
    
    public final void setStart(final int start) {
        // A fresh line starts empty at the given position; end then grows as text is added.
        this.start = start;
        this.end = start;
    }
    
    /**
     * Keeps the largest descent reported. It only grows, so the baseline sits high enough for the
     * deepest run on the line.
     */
    public final void updateDescent(final int below) {
        if (below > this.below) {
            this.below = below;
        }
    }
    
    public final boolean isEmpty() {
        return this.end == this.start;
    }
    
    public final void drawLine(final TextFlow flow, final Graphics g, final int x, final int y, final String text, final Vector items) {
        this.drawLineWithSelection(flow, g, x, y, text, items, -1);
    }
    
    public final void drawLineWithSelection(final TextFlow flow, final Graphics g, final int x, final int y, final String text, final Vector items, final int selectionIndex) {
        // The marked range runs from the selected item's position to the position of the next type
        // 8 item. If there is no such item, selEnd stays -1 and no run is marked; with
        // selectionIndex -1 the test pos >= -1 && pos < -1 is always false.
        int selStart = -1;
        int selEnd = -1;
        final int count = items.size();
        if (selectionIndex >= 0 && selectionIndex < count) {
            selStart = ((Annotation)items.elementAt(selectionIndex)).position;
            for (int i = selectionIndex + 1; i < count; ++i) {
                final Annotation a = (Annotation)items.elementAt(i);
                if (a.getType() == 8) {
                    selEnd = a.position;
                    break;
                }
            }
        }
        int left = x + this.x + this.indent;
        // Example: maxWidth 120, x 2, rightMargin 2, indent 0 and contentWidth 60 give free 56.
        // Centre (2) shifts the line by 28, right (3) by 56, and any other value keeps it left.
        final int free = this.maxWidth - this.x - this.rightMargin - this.indent - this.contentWidth;
        if (this.alignment == 2) {
            left += free / 2;
        }
        else if (this.alignment == 3) {
            left += free;
        }
        final int lineTop = y + this.top;
        // The baseline is lifted from the line's bottom by its largest descent, so descenders stay
        // inside lineHeight.
        final int baseline = lineTop + this.lineHeight - this.below;
        // Items are applied to a copy, so this.style stays the line's starting style and a repaint
        // starts from it again.
        final TextStyle st = new TextStyle();
        this.style.copyTo(st);
        int pos = this.start;
        int pen = 0;
        // Each pass draws the text up to the next item, or up to end when no item comes earlier,
        // and then acts on that item. pen is the x advance from left.
        for (int k = this.cursor; ; ++k) {
            Annotation item = null;
            int stop = this.end;
            if (k < count) {
                item = (Annotation)items.elementAt(k);
                if (item.position < stop) {
                    stop = item.position;
                }
            }
            // Whether a run is marked depends only on where it starts, so a whole run is either
            // boxed or not.
            if (stop > pos) {
                pen += this.drawRun(flow, g, left + pen, lineTop, baseline, text, pos, stop, st, pos >= selStart && pos < selEnd);
                pos = stop;
            }
            // An item exactly at end is still handled, so a bullet or tab at the line's end can
            // take effect on this line. The loop ends when items run out or the next one lies past
            // end.
            if (item == null || item.position > this.end) {
                return;
            }
            switch (item.getType()) {
                case 5:
                case 6: {
                    return;
                }
                case 9: {
                    // a bullet; at the line's end it may have gone to the next line
                    final int h = st.buildFont().getHeight();
                    // A bullet at the very end that would take pen past contentWidth is left for
                    // the next line, so it is drawn only once.
                    if (item.position == this.end && pen + h > this.contentWidth) {
                        return;
                    }
                    // The dot has diameter h/3, is centred in a slot h wide, and has its centre
                    // h/3 above the baseline. For h 18, d is 6 at x left + pen + 6 and y baseline
                    // - 9.
                    final int d = h / 3;
                    g.setColor(st.getColor());
                    g.fillArc(left + pen + (h - d) / 2, baseline - h / 3 - d / 2, d, d, 0, 360);
                    pen += h;
                    break;
                }
                case 13:
                case 14: {
                    // Rounds pen up to the next multiple of emWidth, always moving forward. With
                    // emWidth 10, pen 23 becomes 30 and pen 30 becomes 40.
                    pen = (pen + flow.emWidth) / flow.emWidth * flow.emWidth;
                    break;
                }
                default: {
                    // Any other item type is handed to the style copy and affects the runs after
                    // it on this line.
                    st.apply(item);
                    break;
                }
            }
        }
    }
    
    /**
     * Measures and draws text[from, to) at x and returns its width for advancing pen. Runs that
     * aren't styled use a platform Font drawn on the baseline. Styled runs use a BitmapFont, which
     * is the flow's shared one for transcription and otherwise comes from TextFlow.createMetrics,
     * drawn from the baseline minus its line height.
     */
    private int drawRun(final TextFlow flow, final Graphics g, final int x, final int top, final int baseline, final String text, final int from, final int to, final TextStyle st, final boolean marked) {
        Font font = null;
        BitmapFont metrics = null;
        int width;
        if (!st.isStyled()) {
            font = st.buildFont();
            width = font.substringWidth(text, from, to - from);
        }
        else {
            metrics = st.transcription ? flow.getMetrics(st.getSize()) : TextFlow.createMetrics(st.getSize());
            width = metrics.measureSubstring(text, from, to - from);
        }
        g.setColor(st.getColor());
        // A marked run is a full-height box in the text colour, with the text drawn over it in
        // white.
        if (marked) {
            g.fillRect(x, top, width, this.lineHeight);
            g.setColor(0xFFFFFF);
        }
        if (font != null) {
            g.setFont(font);
            g.drawSubstring(text, from, to - from, x, baseline, Graphics.BASELINE | Graphics.LEFT);
        }
        else {
            metrics.drawSubstring(g, x, baseline - metrics.getLineHeight(), text, from, to - from);
        }
        return width;
    }
}
