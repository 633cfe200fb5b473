/*
 * An annotation of type 5 holding a paragraph's left and right margins, first-line indent and
 * alignment, placed at a text position.
 */
package unnamed;

public final class ParagraphFormat extends Annotation
{
    public int leftMargin;
    public int rightMargin;
    public int firstLineIndent;
    public byte alignment; // 1 left, 2 centre, 3 right
    
    public ParagraphFormat(final int position) {
        super(position);
    }
    
    public final byte getType() {
        return 5;
    }
}
