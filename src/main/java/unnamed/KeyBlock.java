/*
 * Gives indexed access to records held in IndexReader sources: fixed four-byte entries in a data
 * reader, and blocks of blockSize bytes in an index reader whose leading bytes can be shared with
 * an earlier block. initData must precede readEntry and getDataSize, and initIndex must precede
 * readBlock and getIndexSize. loadBlock keeps the last rebuilt block in data and its number in
 * currentBlock, so reading the same block again skips the source. release closes whichever readers
 * are attached.
 */
package unnamed;

public final class KeyBlock {

    /**
     * Static, so every instance shares it; it must be set before any block is read, and while it
     * is zero getIndexSize throws ArithmeticException.
     */
    public static int blockSize;

    public static int entrySize = 4;

    public int keyIndex;

    /**
     * -1 means no block has been rebuilt yet.
     */
    private int currentBlock = -1;

    private byte[] data;

    /**
     * Treated as a byte length: getDataSize casts it to int and divides by 4, so 400 gives 100
     * entries.
     */
    private long dataOffset;

    private IndexReader dataFile;

    private IndexReader blockFile;

    private long indexOffset;

    private IndexReader indexFile;

    public KeyBlock(int number) {
        keyIndex = number;
        dataFile = null;
        blockFile = null;
        indexFile = null;
    }

    public final void release() {
        try {
            if (dataFile != null) {
                dataFile.closeSource();
                dataFile = null;
            }
            if (blockFile != null) {
                blockFile.closeSource();
                blockFile = null;
            }
            if (indexFile != null) {
                indexFile.closeSource();
                indexFile = null;
            }
        } catch (Exception e) {
            System.out.print(e);
            // Any failure is printed and rethrown; the reader that failed, and any after it, stay
            // attached.
            throw new IllegalStateException("Failed to release DBKey resources!");
        }
    }

    public final void initData(IndexReader reader, long offset)
            throws Exception {
        dataOffset = offset;
        dataFile = reader;
    }

    public final int getDataSize() {
        return (int) dataOffset / entrySize;
    }

    public final IntPoint readEntry(int idx) throws Exception {
        IntPoint point = new IntPoint();
        // Entry idx starts at byte idx * 4 and holds two unsigned shorts, so entry 3 is read from
        // offset 12.
        dataFile.seek(idx * entrySize);
        point.x = dataFile.readUnsignedShort();
        point.y = dataFile.readUnsignedShort();
        return point;
    }

    public final void initBlockFile(IndexReader reader, long offset)
            throws Exception {
        // The offset argument is not stored.
        blockFile = reader;
    }

    public final void initIndex(IndexReader reader, long offset)
            throws Exception {
        indexFile = reader;
        indexOffset = offset;
    }

    public final int getIndexSize() {
        return (int) indexOffset / blockSize;
    }

    /**
     * Returns a copy so callers cannot alter the cached block; it throws NullPointerException if
     * no block has been loaded.
     */
    public final byte[] copyData() {
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    public final String asString() {
        return new String(copyData());
    }

    public final byte[] readBlock(int idx) throws Exception {
        loadBlock(idx);
        byte[] copy = new byte[data.length];
        System.arraycopy(data, 0, copy, 0, data.length);
        return copy;
    }

    /**
     * Rebuilds block idx into data. A block can begin with a count of leading bytes to take from
     * the block rebuilt before it, followed by its own remaining bytes.
     */
    private void loadBlock(int idx) throws Exception {
        if (idx == currentBlock) {
            return;
        }

        indexFile.seek(idx * blockSize);
        short previous = 0;
        byte[] buffer = new byte[blockSize];
        int bufferSize = blockSize;
        int startOffset = 0;
        indexFile.readInto(buffer, 0, blockSize);
        // a leading count tells how many bytes are shared with the previous block
        if (buffer[0] > 0) {
            // A first byte from 1 to 30 is that shared count, and the block's own bytes start at
            // offset 1.
            if (buffer[0] <= 30) {
                previous = (short) buffer[0];
                bufferSize--;
                startOffset = 1;
            }
        }

        // A 0xFF marker instead places the count in the next byte: bytes FF 05 give a shared count
        // of 5, with the block's own bytes starting two positions later.
        if (buffer[startOffset] == -1) {
            startOffset++;
            previous = (short) buffer[startOffset];
            bufferSize--;
            bufferSize--;
            startOffset++;
        }

        // A shared prefix needs the right predecessor in data. When moving backwards, data is
        // reset from the raw bytes of block 0. When blocks were skipped, the loop searches back
        // from idx - 1 for the nearest block whose first byte is below the needed count or above
        // 30, and rebuilds that block recursively first.
        if (previous > 0) {
            if (currentBlock > idx) {
                currentBlock = 0;
                indexFile.seek(0);
                indexFile.readInto(data, 0, blockSize);
            }
            if (currentBlock + 1 < idx) {
                for (int i = idx - 1; i > currentBlock; i--) {
                    indexFile.seek(i * blockSize);
                    short unsignedByte = indexFile.readUnsignedByte();
                    if (unsignedByte < previous || unsignedByte > 30) {
                        loadBlock(i);
                        break;
                    }
                }

            }
        }
        if (data == null) {
            data = new byte[bufferSize];
            System.arraycopy(buffer, startOffset, data, 0, Math.min(bufferSize,
                    data.length));
        } else {
            // The new block is the first previous bytes of the old one followed by this block's
            // bytes: with previous 3 and old data "abcdef", it begins "abc" and continues with the
            // new bytes.
            byte[] temp = new byte[bufferSize + previous];
            System.arraycopy(data, 0, temp, 0, Math.min(temp.length,
                    data.length));
            System.arraycopy(buffer, startOffset, temp, (int) previous,
                    bufferSize);
            data = temp;
        }
        currentBlock = idx;
    }
}
