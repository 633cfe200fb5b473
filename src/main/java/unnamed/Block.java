/*
 * Pairs a type byte with a byte array, starting at 0 and null.
 */
package unnamed;

public final class Block
{
    public byte type;
    public byte[] data;
    
    public Block() {
        this.type = 0;
        this.data = null;
    }
}
