/*
 * Parses a dictionary header through an IndexReader: fixed fields, then a table of 16-bit offsets,
 * then for each table a block of tagged strings and a 256-entry 16-bit weight table, plus tagged
 * replacement strings when flag bit 8 is set. Strings are reached through 16-bit pointers counted
 * from byte 8 of the stream. So each record reads its pointer, seeks to the string and then seeks
 * back to the next fixed 3-byte record.
 */
package unnamed;

import java.util.Vector;

public final class DictionaryHeader {
   public int version;
   public int tableCount;
   public int flags;
   private int dataOffset;
   public Vector entryBlocks = new Vector();
   public Vector sortTables = new Vector();
   public Block[] replacements;
   private int headerSize = 16;

   public final void parse(IndexReader reader) throws Exception {
      reader.readString(8);
      this.version = reader.readUnsignedShort();
      this.tableCount = reader.readUnsignedShort();
      this.flags = reader.readUnsignedShort();
      this.dataOffset = reader.readUnsignedShort() + 8;
      // The first 16 bytes (an 8-byte tag and four shorts) are already read, and this skips the
      // rest up to dataOffset; a stored value of 8 gives a dataOffset of 16 and skips nothing.
      reader.readString(this.dataOffset - this.headerSize);
      int arrayCount = 2 * this.tableCount;
      if ((this.flags & 8) == 8) {
         ++arrayCount;
      }

      int[] tableOffsets = new int[arrayCount];

      int offset;
      int i;
      for(offset = 0; offset < arrayCount; ++offset) {
         tableOffsets[offset] = reader.readUnsignedShort();
      }

      // This is the absolute position just past the offset array, used to return after each string
      // seek. For example, two tables with flag 8 give 5 offsets, so with nothing skipped the
      // position is 16 + 0 + 10 = 26.
      offset = 16 + (this.dataOffset - this.headerSize) + arrayCount * 2;

      for(i = 0; i < this.tableCount; ++i) {
         int entryCount = reader.readUnsignedShort();
         offset += 2;
         byte[][][] currentBlock = new byte[entryCount][2][];

         for(int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
            currentBlock[entryIndex][0] = reader.readBytes(1);
            int dataLen = reader.readUnsignedShort();
            offset += 3;
            reader.seek(8 + dataLen);
            currentBlock[entryIndex][1] = reader.readNullTerminated();
            reader.seek(offset);
         }

         this.entryBlocks.addElement(currentBlock);
      }

      for(i = 0; i < this.tableCount; ++i) {
         short[] table = new short[256];
         byte[] rawTable = new byte[512];
         reader.seek(8 + tableOffsets[i * 2 + 1]);
         reader.readInto(rawTable, 0, rawTable.length);

         for(int entryIndex = 0; entryIndex < 256; ++entryIndex) {
            // Two bytes per entry, high byte first: bytes 0x01 0x02 give 258.
            table[entryIndex] = (short)((((short)rawTable[2 * entryIndex] & 255) << 8) + ((short)rawTable[2 * entryIndex + 1] & 255));
         }

         this.sortTables.addElement(table);
      }

      if ((this.flags & 8) == 8) {
         int replacementOffset = tableOffsets[tableOffsets.length - 1] + 8;
         reader.seek(replacementOffset);
         int replacementSize = reader.readUnsignedShort();
         replacementOffset += 2;
         this.replacements = new Block[replacementSize];

         for(i = 0; i < replacementSize; ++i) {
            this.replacements[i] = new Block();
            this.replacements[i].type = reader.readByte();
            int dataLen = reader.readUnsignedShort();
            replacementOffset += 3;
            reader.seek(8 + dataLen);
            this.replacements[i].data = reader.readNullTerminated();
            reader.seek(replacementOffset);
         }
      }

   }
}
