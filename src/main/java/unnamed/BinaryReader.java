/*
 * Reads fixed-width big-endian fields from a stream: strings decoded as ISO-8859-1 and trimmed,
 * unsigned 32-bit values widened to long, and unsigned bytes widened to short. Each method uses
 * readFully, so it waits for every byte it needs or throws EOFException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BinaryReader extends DataInputStream {
    public BinaryReader(InputStream in) throws IOException {
        super(in);
    }

    public final String readString(int length) throws IOException {
        byte bytes[] = new byte[length];
        readFully(bytes, 0, length);
        // trim drops leading and trailing characters at or below space, so NUL padding inside a
        // fixed-width field is removed along with blanks.
        return new String(bytes, "ISO-8859-1").trim();
    }

    public final long readUInt32() throws IOException {
        byte bytes[] = new byte[4];
        readFully(bytes, 0, 4);
        // Only the first byte is widened to long before shifting, so a set top bit stays positive:
        // bytes FF 00 00 00 give 4278190080, not a negative int.
        return ((long) (bytes[0] & 0xFF) << 24) + ((bytes[1] & 0xFF) << 16)
                + ((bytes[2] & 0xFF) << 8) + ((bytes[3] & 0xFF) << 0);
    }

    public final short readUByte() throws IOException {
        byte bytes[] = new byte[1];
        readFully(bytes, 0, 1);
        return (short) ((bytes[0] & 0xFF) << 0);
    }
}
