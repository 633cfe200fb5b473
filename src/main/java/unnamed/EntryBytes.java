/*
 * Plain holder for two public byte arrays named data and mask.
 */
package unnamed;

public final class EntryBytes {
    public byte[] data;
    public byte[] mask;
}
