/*
 * A ByteValue annotation whose type code is 4, holding a position and a byte.
 */
package unnamed;

public final class StyleEndMark extends ByteValue
{
    public StyleEndMark(final int position, final byte value) {
        super(position, value);
    }
    
    public final byte getType() {
        return 4;
    }
}
