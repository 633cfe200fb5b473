/*
 * Reads big-endian numbers, fixed-length strings and zero-terminated byte strings from one stream.
 * Every read and seek goes through a shared StreamBuffer with this reader passed as the first
 * argument. The number readers reuse one 4-byte scratch array, so each value is taken out before
 * the next read.
 */
package unnamed;

import java.io.IOException;

public final class IndexReader extends ReopenableStream {
   public StreamBuffer source = null;
   private byte[] buffer;

   public IndexReader(ResourceArchive archive, int offset, StreamBuffer src) throws IOException {
      super(archive, offset);
      this.source = src;
      this.buffer = new byte[4];
   }

   public final byte[] readBytes(int amount) throws Exception {
      byte[] data = new byte[amount];
      this.source.readFully(this, data, 0, amount);
      return data;
   }

   public final String readString(int length) throws Exception {
      byte[] data = new byte[length];
      this.source.readFully(this, data, 0, length);
      // trim drops leading and trailing characters up to space, zero padding included; the bytes
      // are decoded with the platform default charset.
      return (new String(data)).trim();
   }

   public final byte[] readNullTerminated() throws Exception {
      // Reads one byte at a time and doubles the buffer from 64 bytes whenever it fills; the
      // terminating zero is left out of the result.
      byte[] buffer = new byte[64];
      int i = 0;
      while (true) {
         this.source.readInto(this, buffer, i, 1);
         if (buffer[i] == 0) {
            byte[] result = new byte[i];
            System.arraycopy(buffer, 0, result, 0, i);
            return result;
         }
         if (++i == buffer.length) {
            byte[] longer = new byte[2 * i];
            System.arraycopy(buffer, 0, longer, 0, i);
            buffer = longer;
         }
      }
   }

   public final int readUnsignedShort() throws Exception {
      try {
         this.source.readFully(this, this.buffer, 0, 2);
         // Big-endian, so bytes 0x01 0x02 give 258.
         int result = 0 + ((this.buffer[0] & 255) << 8) + ((this.buffer[1] & 255) << 0);
         return result;
      } catch (Exception ex) {
         throw ex;
      }
   }

   public final short readUnsignedByte() throws Exception {
      this.source.readFully(this, this.buffer, 0, 1);
      return (short)(0 + ((this.buffer[0] & 255) << 0));
   }

   public final int seek(int offset) throws Exception {
      return this.source.seek(this, offset);
   }

   public final void closeSource() throws IOException {
      this.source.closeSource(this);
   }

   public final byte readByte() throws Exception {
      this.source.readFully(this, this.buffer, 0, 1);
      return this.buffer[0];
   }

   public final int readInto(byte[] target, int pos, int length) throws IOException, Exception {
      return this.source.readInto(this, target, pos, length);
   }
}
