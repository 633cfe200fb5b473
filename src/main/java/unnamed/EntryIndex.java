/*
 * Reads a header whose values are discarded, then a count, then that many CharSymbol records in
 * sequence from the same reader.
 */
package unnamed;

public final class EntryIndex 
{
	public int count;
	public CharSymbol[] entries;

	public final void load(BinaryReader reader) throws Exception
	{
		reader.readString(20);
		reader.readUInt32();
		reader.readUInt32();
		reader.readUInt32();
		reader.readUInt32();
		reader.readUInt32();
		reader.readUInt32();
		reader.readUInt32();

		count = reader.readChar();
		entries = new CharSymbol[count];

		for(int i = 0; i < count; i++) 
		{
			entries[i] = new CharSymbol();
			entries[i].load(reader);
		}
	}
}
