package unnamed;

public final class IndexEntry
{
    public int left;
    public int top;
    public int width;
    public short kind;
    public int height;
    public int depth;
    
    public final void read(final BinaryReader binaryReader) throws Exception {
        this.left = binaryReader.readChar();
        this.top = binaryReader.readChar();
        this.width = binaryReader.readChar();
        this.kind = binaryReader.readUByte();
        binaryReader.readByte();
        this.height = binaryReader.readChar();
        this.depth = binaryReader.readChar();
        binaryReader.readChar();
        binaryReader.readUByte();
        binaryReader.readByte();
        binaryReader.readChar();
        binaryReader.readUInt32();
        binaryReader.readUInt32();
        binaryReader.readUInt32();
        binaryReader.readUInt32();
        binaryReader.readChar();
    }
}
