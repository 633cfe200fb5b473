/*
 * Holds one style record read in a fixed order from a BinaryReader. It has flag/value pairs for
 * indent, spacing, offset and colour, plus mode, kind, alignment, group and marker codes that
 * DictionaryController turns into view calls. load must consume every field, including the ones it
 * discards, because the next record begins where this one ends.
 */
package unnamed;

public final class CharSymbol
{
	public int kind;
	public int mode;
	public int align;
	public int length;
	public short character;
	public short group;
	public int hasIndent;
	public short indent;
	public int hasSpacing;
	public short spacing;
	public int hasOffset;
	public short offset;
	public int hasColor;
	public long color;
	public short marker;
	public boolean hidden;
	public boolean inline;
	public boolean lineBreak;

	public final void load(BinaryReader reader) throws Exception 
	{
		hidden = (reader.readByte() != 0);

		character  = reader.readUByte();

		// A fixed-size string field is read only to skip it.
		reader.readString(20);
		
		group   = reader.readUByte();
		inline = (reader.readByte()  != 0);
		lineBreak = (reader.readByte() != 0);

		reader.readByte();

		hasIndent  = reader.readChar();
		indent     = reader.readShort();
		hasSpacing = reader.readChar();
		spacing    = reader.readShort();
		hasOffset  = reader.readChar();
		offset     = reader.readShort();
		marker     = reader.readShort();
		
		// These reads consume fields that are not kept, so the reader stays aligned with the
		// layout.
		reader.readChar();
		reader.readUInt32();
		reader.readChar();
		reader.readUInt32();
		
		align = reader.readChar();
		length = reader.readChar();
		kind   = reader.readChar();
		mode   = reader.readChar();
		
		reader.readChar();
		reader.readChar();
		reader.readChar();
		reader.readChar();
		reader.readUInt32();
		
		hasColor = reader.readChar();
		color    = reader.readUInt32();
		
		reader.readChar();
		reader.readUInt32();
		reader.readChar();
	}
}
