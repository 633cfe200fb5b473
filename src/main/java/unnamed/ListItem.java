/*
 * Abstract byte source whose subclasses open an input stream and report its size.
 */
package unnamed;

import java.io.InputStream;

public abstract class ListItem {
    public abstract InputStream openStream() throws Exception;

    public abstract int getSize();
}
