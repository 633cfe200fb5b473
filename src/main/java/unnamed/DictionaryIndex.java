/*
 * Reads a dictionary's key index out of a ResourceArchive and answers word lookups against it.
 * load() walks the archive's numbered streams in a fixed order: header, style sections, key
 * blocks, rule pairs, articles, optional per-block streams and optional metadata. It records the
 * stream numbers that BlockCache, readEntry and the search methods later use. search() picks
 * searchFuzzy (compareKeys) or searchPrefix (compareOrdered) from the static loaded flag. Both
 * binary-search inside one key block and then step backwards to the first equal key. movePrev,
 * moveNext and seekForward step over entries whose pointer isOrigin. Static fields are shared by
 * every instance and are overwritten by each load.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class DictionaryIndex {
    /**
     * Replaced by applyEncoding at the end of load; every byte/String conversion in this class
     * uses it.
     */
    public String charset = "ISO-8859-1";

    /**
     * Set only once load has run to the end, so a load that throws can be called again and a
     * finished one returns at once.
     */
    private boolean initialized = false;

    /**
     * Must be assigned before load, which calls store.load() and reads every stream through it.
     */
    public ResourceArchive store;

    public IndexEntry header;

    /**
     * One EntryIndex per header.sectionCount; findSymbol searches only sections[0].
     */
    public EntryIndex[] sections;

    public BlockCache keyCache;

    public PairList ruleList;

    /**
     * Stream number of the header; load counts every later stream from here.
     */
    public int startBlock = 0;

    /**
     * Stream number of the first article stream, recorded by load right after the rule stream.
     */
    public int dataOffset;

    /**
     * One 64000-byte buffer reused by every readEntry call.
     */
    private StreamBuffer readBuffer;

    /**
     * Cleared after every readEntry, so each read builds a fresh IndexReader over readBuffer.
     */
    private IndexReader entryReader;

    /**
     * Static and shared: true only when load parsed the optional header and metadata streams;
     * search uses it to choose fuzzy or prefix matching.
     */
    public static boolean loaded = false;

    /**
     * Filled from DictionaryInfo.body by load and returned by getInfo.
     */
    public static String name = "";

    /**
     * Filled from DictionaryInfo.heading by load and returned by getDescription.
     */
    public static String info = "";

    /**
     * This and the next four statics are copied from DictionaryHeader by load; a load whose
     * optional part fails leaves the values from any earlier load.
     */
    public static Vector symbols = new Vector();

    public static Vector weightTables = new Vector();

    public static int looseLevelCount;

    public static int fullLevelCount;

    public static Block[] suffixes;

    /**
     * Replacement table passed to WordMatcher.applyReplacements by both comparison methods when
     * dictionaryId is "MDoi".
     */
    public static final byte[][] skipBytes = new byte[][]{
            new byte[]{45, 0},  // Hyphen handling.
            new byte[]{39, 0},  // Apostrophe handling.
            new byte[]{43, 0},  // Plus handling.
            new byte[]{46, 0},  // Period handling.
            new byte[]{32, 0},  // Space handling.
            new byte[]{95, 0},  // Underscore handling.
            new byte[]{47, 0},  // Slash handling.
            new byte[]{-96, 0} // NBSP handling.
    };

    static {
        // Unused separator table.
        String[][] separatorPairs = {{String.valueOf(32), ""}, {String.valueOf(160), ""}, {String.valueOf(46), ""},
                {String.valueOf(124), ""}, {String.valueOf(39), ""}, {String.valueOf(45), ""}};
    }

    /**
     * First-pass replacement table for dictionaries where usesExtendedSort is true.
     */
    public static final byte[][] accentMap = new byte[][]{
            new byte[]{45, 0},   // Hyphen.
            new byte[]{39, 0},   // Apostrophe.
            new byte[]{43, 0},   // Plus.
            new byte[]{46, 0},   // Period.
            new byte[]{32, 0},   // Space.
            new byte[]{95, 0},   // Underscore.
            new byte[]{47, 0},   // Slash.
            new byte[]{-96, 0},  // NBSP.
            new byte[]{49, 0},   // Digit 1.
            new byte[]{50, 0},   // Digit 2.
            new byte[]{51, 0},   // Digit 3.
            new byte[]{52, 0},   // Digit 4.
            new byte[]{53, 0},   // Digit 5.
            new byte[]{54, 0},   // Digit 6.
            new byte[]{55, 0},   // Digit 7.
            new byte[]{56, 0},   // Digit 8.
            new byte[]{57, 0},   // Digit 9.
            new byte[]{48, 0},   // Digit 0.
            new byte[]{38, 97, 110, 100},  // "&and".
            new byte[]{-100, 111, 101},    // Byte 0x9C followed by "oe".
            new byte[]{-93, 108, 58},      // Byte 0xA3 followed by "l:".
            new byte[]{-33, 115}           // Byte 0xDF followed by "s".
    };
    /**
     * Second-pass table for extended-sort dictionaries, used only when the accentMap pass ties.
     */
    public static final byte[][] punctuationMap = new byte[][]{
            new byte[]{95, 0},  // Underscore.
            new byte[]{39, 0},  // Apostrophe.
            new byte[]{32, 0},  // Space.
            new byte[]{-96, 0}, // NBSP.
            new byte[]{38, 97, 110, 100}, // "&and".
            new byte[]{-33, 115} // Byte 0xDF followed by "s".
    };

    /**
     * Replacement table for every dictionary that is neither "MDoi" nor extended-sort.
     */
    public static final byte[][] spaceMap = new byte[][]{
            new byte[]{-96, 32}  // NBSP to space.
    };
    /**
     * Copied from the store header by load; selects the branch taken by compareKeys,
     * compareOrdered and searchPrefix's key conversion.
     */
    public String dictionaryId;

    public static int collationFlags;

    /**
     * Lazily filled cache of the ClassNotFoundException class, used by load's catch block.
     */
    public static Class cnfClass;


    /**
     * Returns the key of top-level index block index; searchFuzzy compares it against the query to
     * choose a block.
     */
    public abstract byte[] readKey(final int index);

    /**
     * Length paired with readKey; searchFuzzy uses it as the start entry when the last index key
     * equals the query.
     */
    public abstract int getLength(final int index);

    /**
     * Reads a static, so it reports the name from whichever instance loaded last.
     */
    public final String getInfo() {
        return DictionaryIndex.name;
    }

    public final String getDescription() {
        return DictionaryIndex.info;
    }

    public final String getLogoPath() {
        return ResourceArchive.getLogoPath();
    }

    /**
     * The order of reads fixes the stream numbering, so any new stream must be inserted at the
     * matching point. Example: startBlock 0, two sections and four key blocks give header 0,
     * sections 1 and 2, key streams 3 to 10 and rules 11.
     */
    public final void load() throws Exception {
        if (this.initialized) {
            return;
        }
        this.store.load();
        this.dictionaryId = this.store.header.definition;
        // n is the running stream number; each part advances it by the number of streams that part
        // uses.
        int n = 0 + this.startBlock;

        // Index 0 : Header.
        this.header = new IndexEntry();
        BinaryReader headerStream = this.store.getReader(n);
        this.header.read(headerStream);
        headerStream.close();
        ++n;

        // The style sections.
        int indexSize = this.header.sectionCount;
        this.sections = new EntryIndex[indexSize];

        // Load each style section.
        for (int indexIndex = 0; indexIndex < this.sections.length; indexIndex++) {
            // The first section reuses the n already advanced past the header; each later section
            // takes the next stream.
            n += indexIndex > 0 ? 1 : 0;
            this.sections[indexIndex] = new EntryIndex();
            BinaryReader entryStream = this.store.getReader(n);
            this.sections[indexIndex].load(entryStream);
            entryStream.close();
        }
        // Moves n past the last section stream to the first key block stream.
        ++n;

        int rowCount = this.header.keyBlockCount;
        this.keyCache = new BlockCache(rowCount);
        this.keyCache.baseIndex = n;
        // Each key block has an index stream and a data stream, hence two streams per block.
        n += 2 * rowCount;

        this.ruleList = new PairList();
        BinaryReader ruleStream = this.store.getReader(n);
        // readPairs gets both the reader and the store's getOffset value for the same stream.
        this.ruleList.readPairs(ruleStream, this.store.getOffset(n));
        ruleStream.close();
        ++n;

        this.dataOffset = n;
        // Articles take articleCount consecutive streams starting at dataOffset; n is left on the
        // last of them.
        n += this.header.articleCount - 1;

        // Extra per-block streams exist only when extraIndex is positive; there is one per key
        // block, and BlockCache reads stream extraIndex + blockIndex.
        if (this.header.extraIndex > 0) {
            ++n;
            this.keyCache.extraIndex = n;
            n += this.keyCache.topCount;
            ++n;
        }

        this.readBuffer = new StreamBuffer();
        this.readBuffer.setCapacity(64000);

        // Cleared first, so if the optional part fails searches fall back to prefix matching.
        DictionaryIndex.loaded = false;

        HeaderReader headerReader = null;

        try {
            // Moves past the last stream used above to the optional header stream.
            ++n;
            headerReader = new HeaderReader();

            BinaryReader headerStream2 = this.store.getReader(n);
            headerReader.readHeader(headerStream2);
            headerStream2.close();
            ++n;

            DictionaryHeader dictHeader = new DictionaryHeader();

            StreamBuffer buffer2 = new StreamBuffer();
            // The buffer is sized to this stream's getOffset value, truncated to int.
            buffer2.setCapacity((int) this.store.getOffset(n));

            IndexReader indexReader2 = new IndexReader(this.store, n, buffer2);

            this.store.getOffset(n);
            dictHeader.parse(indexReader2);

            // Publishes the parsed collation data into the shared statics.
            DictionaryIndex.symbols = dictHeader.entryBlocks;
            DictionaryIndex.weightTables = dictHeader.sortTables;
            DictionaryIndex.looseLevelCount = dictHeader.version;
            DictionaryIndex.fullLevelCount = dictHeader.tableCount;
            DictionaryIndex.collationFlags = dictHeader.flags;
            DictionaryIndex.suffixes = dictHeader.replacements;

            ++n;

            DictionaryInfo dictInfo = new DictionaryInfo();
            BinaryReader infoStream = this.store.getReader(n);
            dictInfo.parseMetadata(infoStream, this.store.getOffset(n));
            infoStream.close();

            DictionaryIndex.name = dictInfo.body;
            DictionaryIndex.info = dictInfo.heading;

            // Reached only when the header, DictionaryHeader and DictionaryInfo reads all succeed.
            DictionaryIndex.loaded = true;
        } catch (Exception exception) {
            // Only a missing class is tolerated here; the optional sections are then skipped.
            Class class1 = exception.getClass();
            Class class2;
            // The class object is looked up once and cached in cnfClass.
            if ((class2 = DictionaryIndex.cnfClass) == null) {
                try {
                    class2 = Class.forName("java.lang.ClassNotFoundException");
                } catch (ClassNotFoundException classnotfoundexception) {
                    throw new NoClassDefFoundError(classnotfoundexception.getMessage());
                }
                DictionaryIndex.cnfClass = class2;
            }
            // The class check is exact, so every other exception, including a subclass of
            // ClassNotFoundException, propagates out of load.
            if (class1 != class2) {
                throw exception;
            }
        }
        // headerReader is null only if the HeaderReader constructor failed; then applyEncoding
        // leaves the charset unchanged.
        this.applyEncoding(headerReader);

        // Not reached if anything above threw, leaving the index reloadable.
        this.initialized = true;
    }

    /**
     * charsetCode 1 selects ISO-8859-5 and every other code selects ISO-8859-1; a null reader
     * changes nothing. An unsupported charset throws UnsupportedEncodingException.
     */
    public final void applyEncoding(HeaderReader inp) throws UnsupportedEncodingException {
        if (inp != null) {
            switch (inp.charsetCode) {
                case 1:
                    this.charset = "ISO-8859-5";
                    break;
                default:
                    this.charset = "ISO-8859-1";
            }
            // Fails early if the charset is not supported.
            new String(new byte[]{(byte) 243}, this.charset);
        }
    }

    public final String getCharset() {
        return this.charset;
    }

    /**
     * pointer.x is a stream number and pointer.y a byte offset in it. At most maxArticleLength
     * bytes are read, bounded by getOffset(x) - y. Example: limit 100, getOffset 250, offset 200
     * reads 50 bytes. If the offset is past getOffset, endPos is negative and the array allocation
     * throws.
     */
    public final byte[] readEntry(final IntPoint pointer) throws Exception {
        // Maximum article length.
        int keyLength = this.header.maxArticleLength;
        int endPos = (int) Math.min(keyLength, this.store.getOffset(pointer.x) - pointer.y);

        byte[] keyBlock = new byte[endPos];

        // The finally block below always nulls entryReader, so in practice a new reader is built
        // for each call.
        if (this.entryReader == null || this.entryReader.index != pointer.x) {
            this.entryReader = new IndexReader(this.store, pointer.x, this.readBuffer);
        }
        try {
            this.entryReader.seek(pointer.y);
            this.entryReader.readInto(keyBlock, 0, keyBlock.length);
        } finally {
            this.entryReader.closeSource();
            this.entryReader = null;
        }
        // nullIndex is one past the length WordMatcher.cStringLength reports, i.e. just after the
        // leading text's terminator.
        int nullIndex = WordMatcher.cStringLength(keyBlock) + 1;
        int cStringLengthRev = keyLength - nullIndex;
        // keyBlock is never longer than keyLength, so the first term is at most nullIndex and
        // endIndex equals nullIndex. Example: 50 bytes read, text length 10, limit 100: max(50 -
        // 89, 11) = 11.
        int endIndex = Math.max(keyBlock.length - cStringLengthRev, nullIndex);

        int totalLength = this.header.maxArticleLength;
        byte[] fullBlock = new byte[totalLength];

        int startPos = keyBlock.length - 1;

        startPos = Math.min(cStringLengthRev, startPos);

        int destStart = 0;
        int destLength = Math.min(fullBlock.length, keyBlock.length - startPos);
        System.arraycopy(keyBlock, startPos, fullBlock, destStart, destLength);

        destStart = 0;
        destLength = Math.min(nullIndex, fullBlock.length);
        // After this copy fullBlock starts with the text and its terminator, the first nullIndex
        // bytes read.
        System.arraycopy(keyBlock, 0, fullBlock, destStart, destLength);

        PairList rules = this.ruleList;
        // endIndex - 1 is the text length without the terminator, so rules never see the zero byte
        // or anything after it.
        return this.applyRules(fullBlock, endIndex - 1, rules);
    }

    /**
     * Applies every rule in list order, each to the output of the previous one. Each rule replaces
     * all non-overlapping occurrences of its one- or two-byte data with its mask bytes. Work is
     * built in buffer and copied back into textBlock, with endIdx tracking the new length.
     * Example: text "abca", rule a to xy: buffer becomes "xy" "bc" "xy", endIdx goes from 4 to 6.
     * The text must stay within maxArticleLength bytes, the size of both arrays.
     */
    public final byte[] applyRules(byte[] textBlock, int endIdx, PairList rules) {
        int maxLength = this.header.maxArticleLength;
        byte[] buffer = new byte[maxLength];

        // Reset after each rule's copy-back, so a rule with no match leaves textBlock and endIdx
        // untouched.
        boolean active = false;

        // Rules applied to the article.
        for (int ruleIdx = 0; ruleIdx < rules.size(); ruleIdx++) {
            byte[] find;
            int findLength;
            byte[] repl;
            int replLength;
            int currPos;
            int lastPos;
            int currDiff;
            // An empty mask (replLength 0) deletes each occurrence and shrinks endIdx by one per
            // match.
            EntryBytes rule = (EntryBytes) rules.elementAt(ruleIdx);
            findLength = rule.data.length;
            replLength = rule.mask.length;
            currPos = 0;
            currDiff = 0;
            lastPos = 0;

            if (findLength == 1) {
                find = rule.data;
                repl = rule.mask;
                while (currPos < endIdx) {
                    if (textBlock[currPos] == find[0]) {
                        active = true;
                        // Copies the unmatched run since the previous match, moved right or left
                        // by the size change so far.
                        System.arraycopy(textBlock, lastPos, buffer, lastPos + currDiff, currPos - lastPos);
                        System.arraycopy(repl, 0, buffer, currPos + currDiff, replLength);
                        currPos += findLength;
                        // currDiff is the total size change; with a one-byte find and a two-byte
                        // mask it grows by one per match.
                        currDiff += replLength - findLength;
                        lastPos = currPos;
                    } else {
                        currPos++;
                    }
                }
                if (active) {
                    // Copies the tail after the last match and then makes the rewritten text the
                    // input for the next rule.
                    System.arraycopy(textBlock, lastPos, buffer, lastPos + currDiff, endIdx - lastPos);
                    active = false;
                    endIdx += currDiff;
                    System.arraycopy(buffer, 0, textBlock,  0, endIdx);
                }
            } else if (findLength == 2) {
                find = rule.data;
                repl = rule.mask;
                // Stops one byte early so currPos + 1 stays below endIdx; a match skips both
                // bytes, so matches never overlap.
                while (currPos < endIdx - 1) {
                    if (textBlock[currPos] == find[0] && textBlock[currPos + 1] == find[1]) {
                        active = true;
                        System.arraycopy(textBlock, lastPos, buffer, lastPos + currDiff, currPos - lastPos);
                        System.arraycopy(repl, 0, buffer, currPos + currDiff, replLength);
                        currPos += findLength;
                        currDiff += replLength - findLength;
                        lastPos = currPos;
                    } else {
                        currPos++;
                    }
                }
                if (active) {
                    System.arraycopy(textBlock, lastPos, buffer, lastPos + currDiff, endIdx - lastPos);
                    active = false;
                    endIdx += currDiff;
                    System.arraycopy(buffer, 0, textBlock, 0, endIdx);
                }
            } else {
                // Only one- and two-byte patterns are supported; longer ones fail here.
                buffer[100000] = 0;
            }
        }

        // Returns only the endIdx bytes of text, dropping the unused capacity.
        byte[] buffer2 = new byte[endIdx];
        System.arraycopy(textBlock, 0, buffer2, 0, endIdx);

        return buffer2;
    }

    /**
     * Decodes one key-block entry into a display word using the current charset. Control codes are
     * applied and cut off by expandCodes, byte -96 becomes a space, and decoding stops at the
     * first zero. Any exception is printed and null is returned.
     */
    public final String getWord(final int entryIndex, final int entry) {
        try {
            KeyBlock block = this.keyCache.getBlock(entryIndex);
            byte[] data = block.readBlock(entry);

            this.expandCodes(data);

            for (int byteIdx = 0; byteIdx < data.length; byteIdx++) {
                switch (data[byteIdx]) {
                    case -96:
                        data[byteIdx] = (byte) 32;
                        break;

                    // expandCodes writes a zero where its codes started, so this cuts the control
                    // codes off the word.
                    case 0:
                        return new String(data, 0, byteIdx, this.charset);

                    default:
                        continue;
                }
            }
            // Only reached when the entry holds no zero byte at all.
            return new String(data, this.charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps one of the listed letter bytes to its fixed base plus shift, truncated to a byte; every
     * other byte is returned unchanged. Example: 'e' (101) with shift 1 gives 233, stored as byte
     * -23.
     */
    private static byte shiftAccent(final byte ch, final int shift) {
        switch (ch) {
            case 65:
                return (byte) (192 + shift);
            case 67:
                return (byte) (199 + shift);
            case 69:
                return (byte) (200 + shift);
            case 73:
                return (byte) (204 + shift);
            case 78:
                return (byte) (209 + shift);
            case 79:
                return (byte) (210 + shift);
            case 85:
                return (byte) (217 + shift);
            case 89:
                return (byte) (221 + shift);
            case 97:
                return (byte) (224 + shift);
            case 99:
                return (byte) (231 + shift);
            case 101:
                return (byte) (232 + shift);
            case 105:
                return (byte) (236 + shift);
            case 110:
                return (byte) (241 + shift);
            case 111:
                return (byte) (242 + shift);
            case 115:
                return (byte) (223 + shift);
            case 117:
                return (byte) (249 + shift);
            case 121:
                return (byte) (253 + shift);
        }
        return ch;
    }

    // Applies the case and accent control codes that follow the key text, then cuts them off.
    public final void expandCodes(final byte[] data) {
        int position;
        // The first byte from 0 to 30 ends the key text; bytes of 128 and above are negative and
        // never stop the scan. Example: "abc" 2 0 gives keyStart 3.
        for (position = 0; position < data.length; position++) {
            if (data[position] >= 0 && data[position] <= 30) {
                break;
            }
        }
        // Kept so the codes can be cut off at the end, and so code 3 can find the last text byte.
        final int keyStart = position;

        // Codes are read up to the next zero byte.
        for (; position < data.length && data[position] != 0; position++) {
            switch (data[position]) {
                case 1:
                    WordMatcher.toUpperCase(data);
                    break;

                // Only the first byte is raised; the rest of the word keeps its case.
                case 2:
                    data[0] = WordMatcher.toUpperChar(data[0]);
                    break;

                // Raises the whole array, then lowers the last byte of the key text again.
                case 3:
                    WordMatcher.toUpperCase(data);
                    int index = keyStart - 1;
                    data[index] = WordMatcher.toLowerChar(data[index]);
                    break;

                // Following bytes are 1-based positions to raise. A byte 46 switches to accent
                // bytes, each holding a 1-based position in its upper five bits and a shift in its
                // lower three. Example: accent byte 25 gives shift 25 & 7 = 1 and position (24 >>
                // 3) - 1 = 2, the third byte.
                case 4: {
                    int scan = position + 1;
                    while (scan < data.length && data[scan] != 0) {
                        index = data[scan] - 1;
                        data[index] = WordMatcher.toUpperChar(data[index]);
                        scan++;
                        if (scan < data.length && data[scan] == 46) {
                            data[position] = 0;
                            position = scan;
                            int accentPos = scan + 1;
                            while (accentPos < data.length && data[accentPos] != 0) {
                                int shiftValue = (data[accentPos] & 0xFF) & 0x7;
                                int index2 = (((data[accentPos] & 0xFF) & ~0x7) >> 3) - 1;
                                data[index2] = shiftAccent(data[index2], shiftValue);
                                accentPos++;
                                position++;
                            }
                            break;
                        }
                        position++;
                    }
                    break;
                }

                // Accent bytes follow immediately, in the same position and shift layout as in
                // code 4.
                case 6: {
                    int scan = position + 1;
                    while (scan < data.length && data[scan] != 0) {
                        int shiftValue = ((data[scan] & 0xFF) << 0) & 0x7;
                        int index2 = ((((data[scan] & 0xFF) << 0) & ~0x7) >> 3) - 1;
                        data[index2] = shiftAccent(data[index2], shiftValue);
                        scan++;
                        position++;
                    }
                    break;
                }

                default:
                    break;
            }
        }
        // Cuts the key at the start of the codes; when no code byte was found keyStart equals the
        // length and nothing is written.
        if (keyStart < data.length) {
            data[keyStart] = 0;
        }
    }

    /**
     * Returns the stored pointer for an entry, in the stream-and-offset form that readEntry takes.
     */
    public final IntPoint getEntry(int entryIndex, int entry) throws Exception {
        KeyBlock block = this.keyCache.getBlock(entryIndex);
        return block.readEntry(entry);
    }

    /**
     * fullCompare only affects the fuzzy path; prefix matching ignores it.
     */
    public final LookupResult search(final String query, final boolean fullCompare) throws Exception {
        if (DictionaryIndex.loaded) {
            return this.searchFuzzy(query, fullCompare);
        } else {
            return this.searchPrefix(query);
        }
    }

    /**
     * Picks a block by scanning the top-level keys in order, then binary-searches that block. A
     * hit is moved back to the first equal key. found is false with the insertion point when there
     * is no hit, and false at (0,0) when the query sorts before every top-level key. compareKeys
     * runs expandCodes on its arguments, so queryBytes is passed through it on every comparison.
     */
    public final LookupResult searchFuzzy(final String query, final boolean fullCompare) throws Exception {
        // Get byte[] of query.
        final byte[] queryBytes = query.getBytes(this.charset);
        int blockLength = 0;
        int compareResult = -1;
        final LookupResult bookmark = new LookupResult();
        bookmark.found = false;
        bookmark.block = 0;
        bookmark.entry = 0;
        // Find the first index block whose key sorts after the query.
        int indexBlock;
        for (indexBlock = 0; indexBlock < this.keyCache.topCount; indexBlock++) {
            byte[] indexBytes = this.readKey(indexBlock);
            blockLength = this.getLength(indexBlock);
            if ((compareResult = this.compareKeys(indexBytes, queryBytes, fullCompare)) > 0) {
                break;
            }
        }
        // The first top-level key already sorts after the query, so nothing can precede it.
        if (indexBlock == 0) {
            bookmark.block = 0;
            bookmark.entry = 0;
            bookmark.found = false;
            return bookmark;
        }

        // Step back to the block that may contain the query.
        if (compareResult > 0 || indexBlock == this.keyCache.topCount) --indexBlock;
        KeyBlock curBlock = this.keyCache.getBlock(indexBlock);

        int endPoint, startPoint, midPoint;

        IntPoint testPos;

        // compareResult is zero only when the scan ran to the end and the last top key equalled
        // the query; then the binary search is skipped and the walk-back starts at getLength of
        // that block.
        if (compareResult != 0) {
            // endPoint and startPoint are moved inward past blocked (isOrigin) entries so the
            // search starts on real keys.
            int idxSize = curBlock.getDataSize() - 1;
            endPoint = idxSize;

            KeyBlock scanBlock = curBlock;
            while (scanBlock.readEntry(endPoint).isOrigin()) {
                scanBlock = this.keyCache.getBlock(indexBlock);
                endPoint--;
            }
            startPoint = 0;

            while (curBlock.readEntry(startPoint).isOrigin()) {
                startPoint++;
            }

            // Binary search within block.
            int matchResult;
            do {
                midPoint = (startPoint + endPoint) / 2;

                // Moves midPoint onto a real entry, first downward and then upward; if none is
                // found it stays on a blocked one.
                while (curBlock.readEntry(midPoint).isOrigin() && midPoint > startPoint) {
                    midPoint--;
                }
                while ((testPos = curBlock.readEntry(midPoint)).isOrigin() && midPoint < endPoint - 1) {
                    midPoint++;
                }

                // No real entry between the bounds: report the first real entry after midPoint as
                // the insertion point, not found.
                if (testPos.isOrigin()) {
                    do {
                        midPoint++;
                    } while (curBlock.readEntry(midPoint).isOrigin());

                    bookmark.block = curBlock.keyIndex;
                    bookmark.entry = midPoint;
                    bookmark.found = false;

                    return bookmark;
                }

                // Query first: positive means the query sorts after the middle key.
                matchResult = this.compareKeys(queryBytes, curBlock.readBlock(midPoint), fullCompare);
                if (matchResult == 0) {
                    endPoint = midPoint;
                    break;
                } else if (matchResult > 0) {
                    startPoint = midPoint + 1;
                    while (curBlock.readEntry(startPoint).isOrigin()) {
                        startPoint++;
                    }
                    // When the bounds meet, the last key is compared so matchResult reflects it
                    // and not the earlier midpoint.
                    if (startPoint == endPoint) {
                        matchResult = this.compareKeys(queryBytes, curBlock.readBlock(startPoint), fullCompare);
                    }
                } else {
                    endPoint = midPoint;
                }
            } while (startPoint < endPoint);

            // Within block numbers.
            bookmark.block = curBlock.keyIndex;
            // On a miss, endPoint is where the query would be inserted.
            bookmark.entry = endPoint;

            if (matchResult != 0) {
                bookmark.found = false;
                return bookmark;
            }
        } else {
            endPoint = blockLength;
        }
        // startPoint is reused from here on as a block number, with endPoint as the entry within
        // it.
        startPoint = curBlock.keyIndex;

        // Walk backwards to the first of the equal keys; blocked entries are skipped without being recorded.
        while (true) {
            // Records each equal key reached; the outer loop runs again each time the entry before
            // it also equals the query.
            bookmark.block = startPoint;
            bookmark.entry = endPoint;

            while (true) {
                // At (0,0) there is nothing earlier, so the last recorded position is returned as
                // found.
                if (startPoint != 0 || endPoint != 0) {
                    if (endPoint == 0) {
                        --startPoint;
                        curBlock = this.keyCache.getBlock(startPoint);
                        // Crossing into the previous block continues from its last entry.
                        endPoint = curBlock.getIndexSize() - 1;
                    } else {
                        --endPoint;
                    }

                    byte[] candidateBytes = curBlock.readBlock(endPoint);
                    if (curBlock.readEntry(endPoint).isOrigin()) {
                        continue;
                    }
                    if (this.compareKeys(candidateBytes, queryBytes, fullCompare) == 0) {
                        break;
                    }
                }
                bookmark.found = true;
                return bookmark;
            }
        }
    }

    /**
     * Ordered lookup used when the optional collation data was not loaded. It compares with
     * compareOrdered, which ignores case and accent codes except for "MDoi" dictionaries. The
     * result is moved back to the first equal key. A key that continues with "(1)" after the query
     * text also counts as found.
     */
    public final LookupResult searchPrefix(final String queryStr) throws Exception {

        class KeyFixer {
            private final DictionaryIndex owner;

            // Dictionaries with extended sorting store spaces as non-breaking spaces.
            private byte[] toKeyBytes(String queryStr) throws UnsupportedEncodingException {
                // For extended-sort dictionaries every space byte (32) becomes 160 so the query
                // matches stored keys.
                byte[] queryBytes = queryStr.getBytes(owner.charset);
                if (owner.usesExtendedSort(owner.dictionaryId)) {
                    for (int byteIdx = 0; byteIdx < queryBytes.length; byteIdx++) {
                        if (queryBytes[byteIdx] == ' ') {
                            queryBytes[byteIdx] = (byte) 160;
                        }
                    }
                    return queryBytes;
                } else {
                    return queryBytes;
                }
            }

            KeyFixer() {
                owner = DictionaryIndex.this;
            }
        }

        byte[] queryBytes = (new KeyFixer()).toKeyBytes(queryStr);
        final LookupResult bookmark = new LookupResult();
        int curBlockIdx = 0;
        bookmark.found = false;
        bookmark.block = 0;
        bookmark.entry = 0;

        // Iterate blocks.
        int currBlock = 0;

        IntPoint testPos;
        // Stops at the first block whose first real key sorts after the query; the block before it
        // is searched.
        for (; currBlock < this.keyCache.topCount; ++currBlock) {
            curBlockIdx = 0;
            KeyBlock curBlock = this.keyCache.getBlock(currBlock);

            // Skip blocked entries at the start of the block.
            while (curBlock.readEntry(curBlockIdx).isOrigin()) {
                curBlock = this.keyCache.getBlock(currBlock);
                curBlockIdx++;
            }

            byte[] keyBytes = this.keyCache.getBlock(currBlock).readBlock(curBlockIdx);

            if (compareOrdered(keyBytes, queryBytes) > 0) break;
        }
        // The query sorts before block 0's first real key: that entry is returned and flagged
        // found.
        if (currBlock == 0) {
            KeyBlock curBlock = this.keyCache.getBlock(currBlock);
            while (curBlock.readEntry(bookmark.entry).isOrigin()) {
                curBlock = this.keyCache.getBlock(currBlock);
                bookmark.entry++;
            }
            bookmark.found = true;
            return bookmark;
        }

        // The block before the stopping point, or the last block if the scan ran off the end.
        KeyBlock tmpkey = this.keyCache.getBlock(currBlock - 1);

        int startPoint = curBlockIdx;
        int endPoint = tmpkey.getDataSize() - 1;
        int midPoint;

        // Binary search.
        do {
            midPoint = (startPoint + endPoint) / 2;

            while (tmpkey.readEntry(midPoint).isOrigin() && midPoint > startPoint) {
                --midPoint;
            }
            while ((testPos = tmpkey.readEntry(midPoint)).isOrigin() && midPoint < endPoint - 1) {
                ++midPoint;
            }
            if (testPos.isOrigin()) {
                do {
                    ++midPoint;
                } while (tmpkey.readEntry(midPoint).isOrigin());

                bookmark.block = tmpkey.keyIndex;
                bookmark.entry = midPoint;
                bookmark.found = false;

                return bookmark;
            } else {
                int d1 = this.compareOrdered(queryBytes, tmpkey.readBlock(midPoint));

                if (d1 == 0) {
                    endPoint = midPoint;
                    bookmark.found = true;
                    break;
                } else if (d1 > 0) {
                    startPoint = midPoint + 1;
                    // Unlike searchFuzzy, this skip is bounded by endPoint.
                    while (tmpkey.readEntry(startPoint).isOrigin() && startPoint < endPoint) {
                        ++startPoint;
                    }
                } else {
                    endPoint = midPoint;
                }
            }
        } while (startPoint < endPoint);

        // The readBlock calls are ordered so that endPoint is always the last entry read when
        // copyData runs on the next pass.
        tmpkey.readBlock(endPoint);
        // Step back while an entry differs from its predecessor by the ordering only.
        for (; endPoint > 0; --endPoint) {
            byte[] dataKey = tmpkey.copyData();
            byte[] prevKey = tmpkey.readBlock(endPoint - 1);
            tmpkey.readBlock(endPoint);
            if (this.compareOrdered(dataKey, prevKey) != 0) {
                break;
            }
        }

        while (tmpkey.readEntry(endPoint).isOrigin()) {
            ++endPoint;
        }

        // A key followed by "(1)" counts as a match.
        int pos = queryBytes.length;
        // The offset is the query's byte count, which matches the character index because both
        // charsets used here are single-byte. Example: query "bank" and key "bank(1)" give
        // substring(4, 7) = "(1)".
        if (tmpkey.asString().length() >= pos + 3) {
            String multipleEntriesKey = new String(tmpkey.asString()).substring(pos, pos + 3);

            if ("(1)".equals(multipleEntriesKey)) {
                bookmark.found = true;
            }
        }

        // Records each position, then steps back while the previous key still equals the query,
        // stopping at (0,0). Blocked entries are not skipped here.
        if (bookmark.found) {
            // Move backwards until end of entry.
            int backoffBlockIdx = tmpkey.keyIndex;
            int backoffPointIdx = endPoint;

            do {
                bookmark.block = backoffBlockIdx;
                bookmark.entry = backoffPointIdx;

                if (backoffBlockIdx == 0 && backoffPointIdx == 0) {
                    return bookmark;
                }
                if (backoffPointIdx == 0) {
                    --backoffBlockIdx;
                    tmpkey = this.keyCache.getBlock(backoffBlockIdx);
                    backoffPointIdx = tmpkey.getIndexSize() - 1;
                } else {
                    --backoffPointIdx;
                }
            } while (this.compareOrdered(tmpkey.readBlock(backoffPointIdx), queryBytes) == 0);

        } else {
            // Found only if the query equals the data copyData returns for the entry last read.
            bookmark.found = this.compareOrdered(queryBytes, tmpkey.copyData()) == 0;
            bookmark.block = tmpkey.keyIndex;
            bookmark.entry = endPoint;
        }

        return bookmark;
    }

    /**
     * Title comes from the archive header, unlike getInfo, which reads a static.
     */
    public String getTitle() {
        return this.store.header.headword;
    }

    /**
     * Linear scan of the first style section only; the first matching character wins, and null
     * means no entry has it.
     */
    public final CharSymbol findSymbol(char symbol) {
        for (int index = 0; index < sections[0].entries.length; index++) {
            if (sections[0].entries[index].character == symbol) {
                return sections[0].entries[index];
            }
        }
        return null;
    }

    public DictionaryIndex() {
        new Initializer();
        new Hashtable();
    }


    /**
     * True for a three-byte text x 44 x, or a four-byte text x 44 s x where s is 32 or 160; the
     * first and last bytes must match. Length is taken by WordMatcher.cStringLength, so bytes
     * after a terminator are ignored.
     */
    private static boolean isPunctuationPair(byte[] data) {
        int length = WordMatcher.cStringLength(data);
        if (length == 3 && data[0] == data[2] && data[1] == 44) {
            return true;
        }
        return length == 4 && data[0] == data[3] && data[1] == 44 && (data[2] == 32 || data[2] == (byte) 160);
    }

    /**
     * Runs expandCodes on both arrays in place, so callers' arrays are changed. For "MDoi" keys
     * the first words are compared first, with parentheses stripped. An empty first word is
     * rebuilt from skipBytes replacements and upper-cased. Full replaced texts break ties. All
     * other dictionaries use WordMatcher.compareEntries with fullCompare.
     */
    public final int compareKeys(byte[] data1, byte[] data2, boolean fullCompare) {
        byte[][] replacements = DictionaryIndex.skipBytes;
        expandCodes(data1);
        expandCodes(data2);

        if ("MDoi".equals(this.dictionaryId)) {
            WordMatcher.stripParentheses(data1);
            WordMatcher.stripParentheses(data2);
            byte[] tempBuffer1 = new byte[128];
            byte[] tempBuffer2 = new byte[128];
            WordMatcher.extractFirstWord(data1, tempBuffer1);
            WordMatcher.extractFirstWord(data2, tempBuffer2);

            // A zero first byte means extractFirstWord produced nothing, so the whole replaced key
            // is used instead.
            if (tempBuffer1[0] == 0) {
                WordMatcher.applyReplacements(data1, tempBuffer1, replacements);
                WordMatcher.toUpperCase(tempBuffer1);
            }
            if (tempBuffer2[0] == 0) {
                WordMatcher.applyReplacements(data2, tempBuffer2, replacements);
                WordMatcher.toUpperCase(tempBuffer2);
            }
            int matchResult = WordMatcher.compareKeys(tempBuffer1, tempBuffer2);
            if (matchResult != 0) {
                return matchResult;
            }
            WordMatcher.applyReplacements(data1, tempBuffer1, replacements);
            WordMatcher.applyReplacements(data2, tempBuffer2, replacements);
            return WordMatcher.compareKeys(tempBuffer1, tempBuffer2);

        } else {
            return WordMatcher.compareEntries(data1, data2, fullCompare);
        }
    }

    /**
     * Three orderings chosen by dictionaryId: the "MDoi" first-word scheme, and a two-pass
     * accentMap-then-punctuationMap compare for extended-sort ids. Every other id compares after
     * spaceMap only. The extended and spaceMap paths work in 64-byte buffers and do not run
     * expandCodes.
     */
    public final int compareOrdered(byte[] data1, byte[] data2) {
        if ("MDoi".equals(this.dictionaryId)) {
            byte[][] replacements = DictionaryIndex.skipBytes;
            expandCodes(data1);
            expandCodes(data2);
            WordMatcher.stripParentheses(data1);
            WordMatcher.stripParentheses(data2);
            byte[] tempBuffer1 = new byte[128];
            byte[] tempBuffer2 = new byte[128];
            WordMatcher.extractFirstWord(data1, tempBuffer1);
            WordMatcher.extractFirstWord(data2, tempBuffer2);
            if (tempBuffer1[0] == 0) {
                WordMatcher.applyReplacements(data1, tempBuffer1, replacements);
                WordMatcher.toUpperCase(tempBuffer1);
            }
            if (tempBuffer2[0] == 0) {
                WordMatcher.applyReplacements(data2, tempBuffer2, replacements);
                WordMatcher.toUpperCase(tempBuffer2);
            }
            int matchResult = WordMatcher.compareKeys(tempBuffer1, tempBuffer2);
            if (matchResult != 0) {
                return matchResult;
            }
            WordMatcher.applyReplacements(data1, tempBuffer1, replacements);
            WordMatcher.applyReplacements(data2, tempBuffer2, replacements);
            return WordMatcher.compareKeys(tempBuffer1, tempBuffer2);
        } else if (this.usesExtendedSort(this.dictionaryId)) {
            byte[][] replacements = DictionaryIndex.accentMap;
            byte[] bytes1 = new byte[64];
            byte[] bytes2 = new byte[64];

            WordMatcher.applyReplacements(data1, bytes1, replacements);
            WordMatcher.applyReplacements(data2, bytes2, replacements);

            // With equal first bytes, a punctuation-pair text equals a one-byte text and sorts
            // before any longer one, in either argument order.
            if (bytes1[0] == bytes2[0]) {
                if (isPunctuationPair(bytes1)) {
                    if (bytes2.length < 2 || bytes2[1] == 0) {
                        return 0;
                    } else {
                        return -1;
                    }
                } else if (isPunctuationPair(bytes2)) {
                    if (bytes1.length < 2 || bytes1[1] == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            }
            // Only a tie on the accentMap forms falls through to the punctuationMap pass.
            int matchResult = WordMatcher.compareKeys(bytes1, bytes2);
            if (matchResult != 0) {
                return matchResult;
            }
            replacements = DictionaryIndex.punctuationMap;
            WordMatcher.applyReplacements(data1, bytes1, replacements);
            WordMatcher.applyReplacements(data2, bytes2, replacements);
            return WordMatcher.compareKeys(bytes1, bytes2);
        } else {
            byte[][] replacements = DictionaryIndex.spaceMap;
            byte[] bytes1 = new byte[64];
            byte[] bytes2 = new byte[64];

            WordMatcher.applyReplacements(data1, bytes1, replacements);
            WordMatcher.applyReplacements(data2, bytes2, replacements);
            return WordMatcher.compareKeys(bytes1, bytes2);
        }
    }

    /**
     * The ranges use String.compareTo, so they are lexicographic: "XE0AB" also falls between
     * "XE0A" and "XE0M". A null code throws NullPointerException.
     */
    public static boolean isSpecialCode(String code) {
        return ("XE0A".compareTo(code) <= 0 && "XE0M".compareTo(code) >= 0) || "MDXa".equals(code) || (("XL02".compareTo(code) <= 0 && "XL09".compareTo(code) >= 0) || ("XL10".compareTo(code) <= 0 && "XL16".compareTo(code) >= 0)) || ((("MDop".equals(code) || "MDom".equals(code)) || "MDob".equals(code)) || "MDoi".equals(code)) || "MDom".equals(code) || "MDIe".equals(code) || "MDEi".equals(code) || "MDSe".equals(code) || "MDEs".equals(code);
    }

    /**
     * Exact string matches only; a null code returns false.
     */
    public static boolean isAlternateCode(String code) {
        return (("MDGe".equals(code) || "MDEg".equals(code) || "MDFe".equals(code)) || "MDEf".equals(code)) || "MDce".equals(code) || "MCse".equals(code) || "MCes".equals(code) || "MCge".equals(code) || "MCeg".equals(code) || "MCfe".equals(code) || "MCef".equals(code);
    }

    /**
     * Decides both the query's space conversion in searchPrefix and the accentMap branch of
     * compareOrdered.
     */
    public final boolean usesExtendedSort(String dictionaryId) {
        return DictionaryIndex.isSpecialCode(dictionaryId) || DictionaryIndex.isAlternateCode(dictionaryId);
    }

    // Moves to the previous unblocked entry; returns false at the start of the index.
    public final boolean movePrev(int[] pivotPos) throws Exception {
        // pivotPos holds [block, entry] and is written only on success, so a false return leaves
        // it unchanged.
        int nextPivotBlockIdx = pivotPos[0];
        int nextPivotPointIdx = pivotPos[1];
        if (nextPivotPointIdx == 0) {
            if (nextPivotBlockIdx == 0) {
                return false;
            }
            --nextPivotBlockIdx;
            // Crossing back into a block starts at its last piece, as counted by getPieceCount.
            nextPivotPointIdx = this.keyCache.getPieceCount(nextPivotBlockIdx) - 1;
        } else {
            --nextPivotPointIdx;
        }
        while (nextPivotBlockIdx >= 0 && nextPivotPointIdx >= 0) {
            if (this.keyCache.getBlock(nextPivotBlockIdx).readEntry(nextPivotPointIdx).isOrigin()) {
                if (nextPivotPointIdx == 0) {
                    if (nextPivotBlockIdx == 0) {
                        return false;
                    }
                    --nextPivotBlockIdx;
                    nextPivotPointIdx = this.keyCache.getPieceCount(nextPivotBlockIdx) - 1;
                } else {
                    --nextPivotPointIdx;
                }
                continue;
            }
            pivotPos[0] = nextPivotBlockIdx;
            pivotPos[1] = nextPivotPointIdx;
            return true;
        }
        return false;
    }

    // Moves to the next unblocked entry; returns false at the end of the index.
    public final boolean moveNext(int[] pivotPos) throws Exception {
        // Same in/out [block, entry] contract as movePrev; blocks after the last one end the walk
        // with false.
        int nextPivotBlockIdx = pivotPos[0];
        int nextPivotPointIdx = pivotPos[1];
        int topCount = this.keyCache.topCount;
        int pieceCount = this.keyCache.getPieceCount(nextPivotBlockIdx);
        // At the end of a block continue with the next one.
        if (++nextPivotPointIdx == pieceCount) {
            ++nextPivotBlockIdx;
            nextPivotPointIdx = 0;
            pieceCount = this.keyCache.getPieceCount(nextPivotBlockIdx);
        }

        while (nextPivotBlockIdx < topCount && nextPivotPointIdx < pieceCount) {
            if (this.keyCache.getBlock(nextPivotBlockIdx).readEntry(nextPivotPointIdx).isOrigin()) {
                if (++nextPivotPointIdx == pieceCount) {
                    ++nextPivotBlockIdx;
                    nextPivotPointIdx = 0;
                    pieceCount = this.keyCache.getPieceCount(nextPivotBlockIdx);
                }
                continue;
            }
            pivotPos[0] = nextPivotBlockIdx;
            pivotPos[1] = nextPivotPointIdx;
            return true;
        }
        return false;
    }

    // Finds the first unblocked entry at or after the given position.
    public final boolean seekForward(int[] pivotPos) throws Exception {
        // Unlike moveNext it does not advance first, so a real entry at pivotPos is returned as
        // is.
        int nextPivotBlockIdx = pivotPos[0];
        int nextPivotPointIdx = pivotPos[1];

        int topCount = this.keyCache.topCount;
        int pieceCount = this.keyCache.getPieceCount(nextPivotBlockIdx);

        while (nextPivotBlockIdx < topCount && nextPivotPointIdx < pieceCount) {
            KeyBlock curBlock = this.keyCache.getBlock(nextPivotBlockIdx);

            if (curBlock.readEntry(nextPivotPointIdx).isOrigin()) {
                if (++nextPivotPointIdx == pieceCount) {
                    ++nextPivotBlockIdx;
                    nextPivotPointIdx = 0;
                    pieceCount = this.keyCache.getPieceCount(nextPivotBlockIdx);
                }
                continue;
            }

            pivotPos[0] = nextPivotBlockIdx;
            pivotPos[1] = nextPivotPointIdx;
            return true;
        }

        return false;
    }

    // Creates key blocks on demand and keeps them in a small cache.
    class BlockCache {
        /**
         * Overwritten by the constructor with topCount.
         */
        private int cacheSize = 2;
        // Number of key blocks.
        public int topCount;
        /**
         * Cached blocks in creation order; index 0 is the oldest and is evicted first.
         */
        private Vector blocks = new Vector();
        /**
         * Stream number of block 0's index stream, set by load; block b uses streams baseIndex +
         * 2b and baseIndex + 2b + 1.
         */
        public int baseIndex = -1;
        /**
         * Stream number of block 0's extra stream, or -1 when the archive has none.
         */
        public int extraIndex = -1;
        /**
         * One buffer per stream kind, reused by every createBlock call and resized to each stream.
         */
        private StreamBuffer dataBuffer;
        private StreamBuffer indexBuffer;
        private StreamBuffer blockBuffer;

        /**
         * Builds a block from its data stream first, then its index stream, then its extra stream
         * if any. Each buffer is sized to that stream's getOffset value. Example: baseIndex 3 and
         * block 2 read data stream 8 and index stream 7. Any failure becomes an
         * IllegalArgumentException carrying the original message.
         */
        private KeyBlock createBlock(int blockIndex) {
            KeyBlock newKeyBlock = new KeyBlock(blockIndex);

            // Each block has two stream entries: the index, followed by the data.
            int offsetIndex = baseIndex + blockIndex * 2;

            int currentBlockSize;

            try {
                IndexReader input = new IndexReader(DictionaryIndex.this.store, offsetIndex + 1, dataBuffer);

                currentBlockSize = (int)((DictionaryIndex.this.store.getOffset(offsetIndex + 1)));
                dataBuffer.setCapacity(currentBlockSize);

                newKeyBlock.initData(input, currentBlockSize);

                input = new IndexReader(DictionaryIndex.this.store, offsetIndex, indexBuffer);

                currentBlockSize = (int)((DictionaryIndex.this.store.getOffset(offsetIndex)));
                indexBuffer.setCapacity(currentBlockSize);
                newKeyBlock.initIndex(input, currentBlockSize);

                if (extraIndex != -1) {
                    input = new IndexReader(DictionaryIndex.this.store, extraIndex + blockIndex, blockBuffer);

                    currentBlockSize = (int)((DictionaryIndex.this.store.getOffset(extraIndex + blockIndex)));
                    blockBuffer.setCapacity(currentBlockSize);
                    newKeyBlock.initBlockFile(input, currentBlockSize);
                }

            } catch (Exception exception2) {
                throw new IllegalArgumentException("DBKey creation failed: " + exception2.getMessage());
            }
            return newKeyBlock;
        }

        /**
         * Pieces are the index stream's getOffset value divided by KeyBlock.blockSize with integer
         * division. Example: 120 / 12 gives 10.
         */
        public final int getPieceCount(int entryIndex) {
            try {
                int indexOffset = baseIndex + entryIndex * 2;

                return (int) DictionaryIndex.this.store.getOffset(indexOffset) / KeyBlock.blockSize;
            } catch (Exception exception2) {
                throw new IllegalArgumentException("Get piece cound failed: " + exception2.getMessage());
            }
        }

        /**
         * Linear lookup by keyIndex; a miss creates the block and appends it. The oldest entry is
         * released and dropped only when the list exceeds cacheSize.
         */
        public final KeyBlock getBlock(int keyIndex) {
            KeyBlock keyBlock = null;

            for (int vectorIdx = 0; vectorIdx < blocks.size(); vectorIdx++) {
                if (((KeyBlock) blocks.elementAt(vectorIdx)).keyIndex == keyIndex) {
                    keyBlock = (KeyBlock) blocks.elementAt(vectorIdx);
                    break;
                }
            }

            if (keyBlock == null) {
                keyBlock = createBlock(keyIndex);
                blocks.addElement(keyBlock);

                // Drop the oldest block when the cache is full.
                if (blocks.size() > this.cacheSize) {
                    ((KeyBlock) blocks.elementAt(0)).release();
                    blocks.removeElementAt(0);
                }
            }

            return keyBlock;
        }

        /**
         * Must run after the header is read: it sets the static KeyBlock.blockSize from
         * header.keyPieceSize for all blocks. Because cacheSize becomes topCount, requests limited
         * to indices 0..topCount-1 never evict.
         */
        BlockCache(int topCount) {
            this.topCount = topCount;

            KeyBlock.blockSize = DictionaryIndex.this.header.keyPieceSize;

            this.dataBuffer = new StreamBuffer();
            this.indexBuffer = new StreamBuffer();
            this.blockBuffer = new StreamBuffer();

            this.cacheSize = topCount;
        }
    }
}
