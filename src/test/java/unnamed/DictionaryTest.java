/*
 * Tests the dictionary the MIDlet opens. The walk with seekForward and moveNext covers every key
 * in order and ends in block 2. Search finds each key in three letter cases, one article's text
 * begins as expected, and the about strings are checked. Other tests build an index from altered
 * record archives through loadedFrom: one adds an extra style section, another hands out one byte
 * per read. Tests that change the static collation flags or suffixes restore them in finally,
 * because those statics are shared by every index.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dictionary as the MIDlet opens it: its keys across the three blocks, its search, articles and About text. */
public class DictionaryTest {
    /**
     * Every key in walk order; the first test compares the whole array, so adding or removing a
     * key changes its result.
     */
    static final String[] WORDS = {"007", "Alamo", "Albert Hall", "American Dream", "Ascot", "Avon", "Big Ben",
        "Cockney", "Fourth of July", "Glastonbury", "Gould, Stephen Jay", "Grand Canyon", "Hadrian's Wall",
        "Ivy League", "Mardi Gras", "NASA", "Oxbridge", "Proms", "Richie, Lionel", "Route 66", "Stonehenge",
        "Thanksgiving", "Wild West", "Yankee"};
    /**
     * The MIDlet's own loaded index, shared by all tests here.
     */
    static DictionaryIndex dictionary;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        dictionary = Phone.midlet.content;
    }

    @Test
    public void wordsRunInOrderFromTheFirstBlockToTheLast() throws Exception {
        Vector words = new Vector();
        // at holds {block, entry}; seekForward and moveNext update it in place, and after the last
        // word it must be in block 2.
        int[] at = {0, 0};
        assertTrue(dictionary.seekForward(at));
        do {
            words.addElement(dictionary.getWord(at[0], at[1]));
        } while (dictionary.moveNext(at));
        assertArrayEquals(WORDS, words.toArray());
        assertEquals(2, at[0]);
    }

    @Test
    public void searchFindsEveryWordInItsBlockInAnyCase() throws Exception {
        for (int i = 0; i < WORDS.length; i++) {
            String[] forms = {WORDS[i], WORDS[i].toLowerCase(), WORDS[i].toUpperCase()};
            for (int f = 0; f < forms.length; f++) {
                // The second argument is true only for the lower-case form; every form must land
                // on the key as stored.
                LookupResult r = dictionary.search(forms[f], f == 1);
                assertTrue(forms[f], r.found);
                assertEquals(WORDS[i], dictionary.getWord(r.block, r.entry));
            }
        }
        assertFalse(dictionary.search("Stratford-upon-Avon", true).found);
    }

    @Test
    public void articlesComeWithTheirRulesExpanded() throws Exception {
        LookupResult r = dictionary.search("American Dream", true);
        // Article bytes are decoded with the dictionary's own charset; the $ markers are part of
        // the text as read.
        String text = new String(dictionary.readEntry(dictionary.getEntry(r.block, r.entry)), dictionary.getCharset());
        assertTrue(text, text.startsWith("$HAmerican Dream$PThe belief that anyone in the $RUS$B, whatever"));
    }

    @Test
    public void aboutTextHasTheTitleAndTheLineOnTheDictionary() {
        assertTrue(dictionary.getInfo().startsWith("Br. Am. Culture"));
        assertTrue(dictionary.getDescription().startsWith("A small dictionary of British and American culture"));
        assertEquals("Br. Am. Culture", dictionary.getTitle());
    }

    /** The dictionary's records with a third style section: record 1 counts 3 and a copy of record 2 comes after record 3. */
    static class ThreeSections extends ResourceArchive {
        final OxfordDictionary records = new OxfordDictionary();

        ThreeSections() {
            super("OxfordBrAmCult");
        }

        public int[] getOffsets() {
            // An array one longer than the real offsets, with every element zero.
            return new int[records.getOffsets().length + 1];
        }

        public ListItem readSection(int r) {
            // Maps r to a real record: 0 to 3 map to themselves, 4 reads record 2 again, and
            // higher values read r - 1. For example r 5 reads record 4.
            ListItem record = records.readSection(r < 4 ? r : r == 4 ? 2 : r - 1);
            // Record 1 is read whole into memory and byte 1 is set to 3 before it is served; its
            // size is unchanged.
            return r != 1 ? record : new ListItem() {
                public InputStream openStream() throws Exception {
                    byte[] entry = new byte[record.getSize()];
                    new DataInputStream(record.openStream()).readFully(entry);
                    entry[1] = 3;
                    return new ByteArrayInputStream(entry);
                }

                public int getSize() {
                    return record.getSize();
                }
            };
        }
    }

    /** The dictionary's index, as AmericanCultureDictionary keys it, loaded from these records. */
    static DictionaryIndex loadedFrom(ResourceArchive records) throws Exception {
        DictionaryIndex index = new DictionaryIndex() {
            // Keys and their lengths come from AmericanCultureDictionary's static arrays, by
            // index.
            public byte[] readKey(int index) {
                return AmericanCultureDictionary.entries[index];
            }

            public int getLength(int index) {
                return AmericanCultureDictionary.entryFlags[index];
            }
        };
        // load() runs only after store is set to the given archive.
        index.store = records;
        index.load();
        return index;
    }

    @Test
    public void keysAreReadAfterEveryStyleSection() throws Exception {
        DictionaryIndex three = loadedFrom(new ThreeSections());
        // The extra section must be counted, and Yankee, the last key, must still be found.
        assertEquals(3, three.sections.length);
        LookupResult r = three.search("Yankee", true);
        assertTrue(r.found);
        assertEquals("Yankee", three.getWord(r.block, r.entry));
    }

    @Test
    public void recordReadsTakeLongCStringsAndStopAtTheRecordEnd() throws Exception {
        StreamBuffer buffer = new StreamBuffer();
        buffer.setCapacity(64000);
        IndexReader article = new IndexReader(dictionary.store, 10, buffer);   // the first article, 007's
        byte[] text = article.readNullTerminated();
        // One more byte is read raw, so record[text.length] is the terminator that
        // readNullTerminated stopped at; the text must also be longer than 64 bytes.
        byte[] record = new byte[text.length + 1];
        dictionary.store.getReader(10).readFully(record);
        assertTrue(text.length > 64);
        assertEquals(0, record[text.length]);
        assertEquals(new String(record, 0, text.length, "ISO-8859-1"), new String(text, "ISO-8859-1"));

        StreamBuffer small = new StreamBuffer();
        small.setCapacity(64);
        // A 64-byte buffer over a 36-byte record: after all 36 bytes are read, a further read
        // returns 0 rather than failing. seek(0) then rewinds so the first two unsigned shorts
        // read as 2 and 3.
        IndexReader entry = new IndexReader(dictionary.store, 0, small);   // record 1, 36 bytes
        entry.readBytes(36);
        assertEquals(0, entry.readInto(new byte[4], 0, 4));
        entry.seek(0);
        assertEquals(2, entry.readUnsignedShort());
        assertEquals(3, entry.readUnsignedShort());
    }

    @Test
    public void numberedEntriesKeepDigitsThatNoPeriodFollows() {
        // The collation flags are static and shared, so the change is undone in finally.
        int flags = DictionaryIndex.collationFlags;
        DictionaryIndex.collationFlags = flags | 16;   // entries numbered "N." in front
        try {
            // With flag 16, digits with no period after them stay in the key, so "007" sorts
            // before "7". With the third argument false, the two cases of "12 Angry Men" compare
            // equal.
            assertTrue(WordMatcher.compareEntries("007".getBytes(), "7".getBytes(), true) < 0);
            assertEquals(0, WordMatcher.compareEntries("12 Angry Men".getBytes(), "12 angry men".getBytes(), false));
        } finally {
            DictionaryIndex.collationFlags = flags;
        }
    }

    @Test
    public void suffixesAreStrippedAfterANonBreakingSpace() throws Exception {
        int flags = DictionaryIndex.collationFlags;
        Block[] suffixes = DictionaryIndex.suffixes;
        // The only suffix is a type 1 block holding " us". With flag 8, "big" followed by a
        // no-break space and "us" (ISO-8859-1) must compare equal to "big us".
        Block us = new Block();
        us.type = 1;
        us.data = " us".getBytes();
        DictionaryIndex.collationFlags = flags | 8;
        DictionaryIndex.suffixes = new Block[] {us};
        try {
            assertEquals(0, WordMatcher.compareEntries("big\u00a0us".getBytes("ISO-8859-1"), "big us".getBytes(), true));
        } finally {
            DictionaryIndex.collationFlags = flags;
            DictionaryIndex.suffixes = suffixes;
        }
    }

    @Test
    public void extendedSortPutsAPunctuationPairWithItsLetter() throws Exception {
        DictionaryIndex other = new AmericanCultureDictionary();
        // With this id, compareOrdered treats "a,a" as equal to "a" and as sorting before "ab".
        other.dictionaryId = "MDop";
        assertEquals(0, other.compareOrdered("a,a".getBytes(), "a".getBytes()));
        assertEquals(-1, other.compareOrdered("a,a".getBytes(), "ab".getBytes()));
    }

    @Test
    public void recordsAreReadWholeFromAStreamThatGivesAByteAtATime() throws Exception {
        OxfordDictionary records = new OxfordDictionary();
        // Every read into an array returns at most one byte; FilterInputStream's read(byte[]) also
        // goes through this method. Loading must still read each record whole: title, id, rule
        // count and info must match the normal load.
        ResourceArchive trickle = new ResourceArchive("OxfordBrAmCult") {
            public int[] getOffsets() {
                return records.getOffsets();
            }

            public ListItem readSection(int r) {
                ListItem record = records.readSection(r);
                return new ListItem() {
                    public InputStream openStream() throws Exception {
                        return new FilterInputStream(record.openStream()) {
                            public int read(byte[] b, int off, int len) throws IOException {
                                return super.read(b, off, Math.min(len, 1));
                            }
                        };
                    }

                    public int getSize() {
                        return record.getSize();
                    }
                };
            }
        };
        String info = dictionary.getInfo();
        DictionaryIndex slow = loadedFrom(trickle);
        assertEquals(dictionary.getTitle(), slow.getTitle());
        assertEquals(dictionary.dictionaryId, slow.dictionaryId);
        assertEquals(dictionary.ruleList.size(), slow.ruleList.size());
        assertEquals(info, slow.getInfo());
    }
}
