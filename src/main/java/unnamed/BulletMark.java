/*
 * An annotation of type 9; TextStyle.apply records only its position.
 */
package unnamed;

public final class BulletMark extends Annotation
{
    public BulletMark(final int n) {
        super(n);
    }
    
    public final byte getType() {
        return 9;
    }
}
