package unnamed;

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

    public final InputStream openStream() throws Exception {
        return getClass().getResourceAsStream("/" + name + "/" + recordNumber);
    }

    public final int getSize() {
        return size;
    }
}
