/*
 * Reads a fixed binary header from a BinaryReader, keeping six values and reading the rest only to
 * move past them. The sixteen reads must stay in this order, because each value's place in the
 * stream is fixed only by the reads before it.
 */
package unnamed;

public final class IndexEntry
{
    public int sectionCount;
    public int keyBlockCount;
    public int articleCount;
    public short keyPieceSize;
    public int maxArticleLength;
    public int extraIndex;
    
    public final void read(final BinaryReader binaryReader) throws Exception {
        this.sectionCount = binaryReader.readChar();
        this.keyBlockCount = binaryReader.readChar();
        this.articleCount = binaryReader.readChar();
        this.keyPieceSize = binaryReader.readUByte();
        // This byte is discarded; reading it keeps the later fields aligned.
        binaryReader.readByte();
        this.maxArticleLength = binaryReader.readChar();
        this.extraIndex = binaryReader.readChar();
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
