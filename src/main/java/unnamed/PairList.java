/*
 * Vector of EntryBytes parsed from a byte block, where non-empty runs of bytes separated by NULs
 * are taken two at a time as data and mask. For example, "ab\0\0cd\0ef\0gh" yields (ab, cd) and
 * (ef, gh).
 */
package unnamed;

import java.util.Vector;

public final class PairList extends Vector {
    public final void readPairs(BinaryReader reader,
            long number) throws Exception {
        byte[] buffer = new byte[(int) number];
        reader.readFully(buffer, 0, (int) number);
        int pos = 0;
        while (true) {
            int start = pos;
            while (pos < buffer.length && buffer[pos] != 0) {
                pos++;
            }
            // An empty run, such as a block that starts with NUL, ends parsing, so such a block
            // adds nothing.
            if (pos == start) {
                break;
            }

            EntryBytes entry = new EntryBytes();
            entry.data = new byte[pos - start];
            System.arraycopy(buffer, start, entry.data, 0, entry.data.length);
            // Skipping every NUL makes several separators in a row act as one.
            while (pos < buffer.length && buffer[pos] == 0) {
                pos++;
            }
            start = pos;
            while (pos < buffer.length && buffer[pos] != 0) {
                pos++;
            }
            // The mask is empty when the data run reaches the end of the block.
            entry.mask = new byte[pos - start];
            System.arraycopy(buffer, start, entry.mask, 0, entry.mask.length);
            addElement(entry);
            while (pos < buffer.length && buffer[pos] == 0) {
                pos++;
            }
            if (pos >= buffer.length) {
                break;
            }
        }
    }
}
