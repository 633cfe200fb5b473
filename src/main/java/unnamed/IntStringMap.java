/*
 * Maps int keys to strings by boxing each key into an Integer inside a Hashtable.
 */
package unnamed;

import java.util.Hashtable;

public class IntStringMap {
    private Hashtable table = new Hashtable();

    public final void put(int key, String value) {
        table.put(new Integer(key), value);
    }

    /**
     * Returns null for a key that was never put.
     */
    public final String get(int key) {
        return (String) table.get(new Integer(key));
    }
}
