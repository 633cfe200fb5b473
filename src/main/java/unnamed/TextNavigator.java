/*
 * Keeps a window of consecutive dictionary words in a RingBuffer, each stored with the two ints
 * that locate it in the DictionaryIndex. setRowCount and locate refill the window: they seek to a
 * position, store that word alone, then call scrollDown until the window is full or the index runs
 * out. scrollUp and scrollDown add one word beside the first or last stored position. The
 * accessors read a word's text and position by window slot.
 */
package unnamed;

public final class TextNavigator extends ListSource {
    public DictionaryIndex source;
    public RingBuffer buffer;

    public TextNavigator(DictionaryIndex dictionaryIndex) {
        source = dictionaryIndex;
        buffer = new RingBuffer();
    }

    /**
     * Does nothing without a source or when the capacity is unchanged; otherwise the window is
     * rebuilt from position (0, 0).
     */
    public final void setRowCount(int num) throws Exception {
        if (source == null) {
            return;
        }

        if (buffer.capacity == num) {
            return;
        }

        buffer.setCapacity(num);
        int[] position = new int[2];
        position[0] = 0;
        position[1] = 0;
        // The position array is passed so the call can update it in place, and getWord then reads
        // whatever it holds.
        boolean success = source.seekForward(position);
        if (!success) {
            return;
        } else {
            String word = source.getWord(position[0],
                    position[1]);
            buffer.setSingle(word, position[0],
                    position[1]);
            // The first row is already set, so num 5 needs four more scrollDown calls, and the
            // loop stops early when the index runs out.
            for (int i = 0; i < num - 1; i++) {
                success = scrollDown();
                if (!success) {
                    return;
                }
            }
        }
    }

    /**
     * Returns the slot holding an exact (head, body) match. If none is found, it reloads the
     * window from the sought position and returns 0, and it also returns 0, leaving the window
     * unchanged, when the seek fails.
     */
    public final int locate(int head, int body) throws Exception {
        int size = buffer.capacity;
        for (int i = 0; i < size; i++) {
            if (buffer.valueAt(i) == head) {
                if (buffer.extraAt(i) == body) {
                    return i;
                }
            }
        }

        int[] position = new int[2];
        position[0] = head;
        position[1] = body;
        boolean success = source.seekForward(position);
        if (success) {
            String word = source.getWord(position[0],
                    position[1]);
            buffer.setSingle(word, position[0],
                    position[1]);
            size = buffer.capacity;
            for (int i = 0; i < size - 1; i++) {
                success = scrollDown();
                if (!success) {
                    break;
                }
            }

            return 0;
        }
        return 0;
    }

    public final boolean scrollUp() throws Exception {
        int[] position = new int[2];
        // Steps back from the first slot's position; scrollDown steps forward from the last slot's
        // position in the same way.
        position[0] = buffer.firstValue();
        position[1] = buffer.firstExtra();
        boolean success = source.movePrev(position);
        if (success) {
            String word = source.getWord(position[0],
                    position[1]);
            buffer.pushFront(word, position[0],
                    position[1]);
        }
        return success;
    }

    public final boolean scrollDown() throws Exception {
        int[] position = new int[2];
        position[0] = buffer.lastValue();
        position[1] = buffer.lastExtra();
        boolean success = source.moveNext(position);
        if (success) {
            String word = source.getWord(position[0],
                    position[1]);
            buffer.pushBack(word, position[0],
                    position[1]);
        }
        return success;
    }

    /**
     * blockAt returns a slot's first position value and entryAt its second.
     */
    public final int blockAt(int idx) {
        return buffer.valueAt(idx);
    }

    public final int entryAt(int idx) {
        return buffer.extraAt(idx);
    }

    public final String textAt(int idx) {
        return buffer.textAt(idx);
    }

}
