/*
 * Abstract archive of numbered sections that subclasses supply through getOffsets and readSection,
 * with each section cached once it is read. load reads the header from section -1 only once and
 * keeps a 32-byte title and a 4-byte string. A caller's section number is shifted up by one before
 * lookup, so -1 maps to key 0.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ResourceArchive {
    public String name;

    public WordPair header;

    private boolean loaded;

    public Hashtable cache = new Hashtable();

    private Hashtable offsetCache = new Hashtable();

    public abstract int[] getOffsets();

    /**
     * Always returns "/logo.png"; getFallbackPath always returns null.
     */
    public static String getLogoPath() {
        String logoPath = new String();
        logoPath = "/logo.png";
        return logoPath;
    }

    public static String getFallbackPath() {
        String fallbackPath = null;
        return fallbackPath;
    }

    public ResourceArchive(String name) {
        this.name = name;
    }

    public final void load() throws Exception {
        if (loaded) {
            return;
        }
        // If readHeader throws, loaded stays false, so the next call tries again.
        readHeader();
        loaded = true;
    }

    public abstract ListItem readSection(int section);

    public final ListItem getSection(int section) throws Exception {
        int[] offsets = getOffsets();
        section++;
        Integer key = new Integer(section);
        ListItem item = (ListItem) cache.get(key);
        if (item == null) {
            // With five offsets, callers may ask for sections -1 to 3; section 4 shifts to 5 and
            // throws ClassNotFoundException.
            if (section >= offsets.length) {
                throw new ClassNotFoundException();
            }
            item = readSection(section);
            cache.put(key, item);
        }
        return item;
    }

    public final BinaryReader getReader(int section) throws Exception {
        ListItem item = getSection(section);
        return new BinaryReader(item.openStream());
    }

    /**
     * Returns the section's getSize value, cached in offsetCache under the unshifted number the
     * caller passed.
     */
    public final long getOffset(long section) throws Exception {
        long offset;
        Integer key = new Integer((int) section);
        Integer result = (Integer) offsetCache.get(key);
        if (result == null) {
            ListItem item = getSection((int) section);
            offset = item.getSize();
            offsetCache.put(key, new Integer((int) offset));
        } else {
            offset = result.longValue();
        }
        return offset;
    }

    /**
     * The header takes 72 bytes: a 32-byte string, two chars, six uint32 values, a 4-byte string
     * and two more uint32 values.
     */
    private void readHeader() throws Exception {
        BinaryReader reader = getReader(-1);
        header = new WordPair();
        header.headword = reader.readString(32);
        reader.readChar();
        reader.readChar();
        reader.readUInt32();
        reader.readUInt32();
        reader.readUInt32();
        reader.readUInt32();
        reader.readUInt32();
        reader.readUInt32();
        header.definition = reader.readString(4);
        reader.readUInt32();
        reader.readUInt32();
        reader.close();
    }
}
