/*
 * Loads one numbered record of a named resource from the classpath at path /name/recordNumber,
 * reads exactly size bytes into memory, and serves them as a stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

public final class PdbResource extends ListItem {
    public int recordNumber;

    public int size;

    public String name;

    public PdbResource(int recordNumber, int size, String name) {
        this.recordNumber = recordNumber;
        this.size = size;
        this.name = name;
    }

    /* The record's bytes, read whole: the readers expect each read to be filled. */
    public final InputStream openStream() throws Exception {
        DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/" + name + "/" + recordNumber));
        // readFully throws EOFException if the resource holds fewer than size bytes, and any bytes
        // past size are left unread.
        byte[] data = new byte[size];
        in.readFully(data);
        in.close();
        return new ByteArrayInputStream(data);
    }

    public final int getSize() {
        return size;
    }
}
