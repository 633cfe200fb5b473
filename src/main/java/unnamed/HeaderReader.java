package unnamed;

public final class HeaderReader {
    public int width;

    public final void readHeader(BinaryReader reader) throws Exception{
        reader.readString(8);
        reader.readUnsignedShort();
        width = reader.readUnsignedShort();
        reader.readUnsignedShort();
        reader.readUnsignedShort();
    }
}
