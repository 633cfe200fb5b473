/*
 * Reads a fixed header made of an 8-byte string and four unsigned shorts, keeping only the second
 * short as charsetCode.
 */
package unnamed;

public final class HeaderReader {
    public int charsetCode;

    public final void readHeader(BinaryReader reader) throws Exception{
        reader.readString(8);
        reader.readUnsignedShort();
        charsetCode = reader.readUnsignedShort();
        reader.readUnsignedShort();
        reader.readUnsignedShort();
    }
}
