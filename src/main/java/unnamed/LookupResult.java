/*
 * A plain holder for a search's found flag and its block and entry.
 */
package unnamed;

public final class LookupResult {
    public boolean found;
    public int block;
    public int entry;
}
