/*
 * An annotation of type 3 whose value TextStyle.apply copies into the current text color.
 */
package unnamed;

public final class ColorMark extends Annotation
{
    public int value;
    
    public ColorMark(final int n, final int value) {
        super(n);
        this.value = value;
    }
    
    public final byte getType() {
        return 3;
    }
}
