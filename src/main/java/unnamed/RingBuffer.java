/*
 * A fixed-capacity circular list in which each entry is a string plus two ints, kept in parallel
 * arrays. Occupied slots run from head to tail inclusive, so a non-empty buffer holds (capacity +
 * tail - head) % capacity + 1 entries. setCapacity must run first, and setSingle must seed the
 * first entry, because pushBack and pushFront never clear empty. Once the buffer is full, adding
 * at one end overwrites the entry at the other end.
 */
package unnamed;

public final class RingBuffer
{
    public int capacity;
    public int head;
    public int tail;
    public boolean empty;
    public String[] texts;
    public int[] values;
    public int[] extras;
    
    public RingBuffer() {
        this.capacity = 0;
        this.reset();
    }
    
    /**
     * Non-positive sizes become 1. Fresh arrays are allocated, so earlier entries are lost.
     */
    public final void setCapacity(int capacity) {
        if (capacity <= 0) {
            capacity = 1;
        }
        this.capacity = capacity;
        this.texts = new String[this.capacity];
        this.values = new int[this.capacity];
        this.extras = new int[this.capacity];
    }
    
    private void reset() {
        this.empty = true;
        this.head = 0;
        this.tail = 0;
    }
    
    public final void setSingle(final String s, final int value, final int extra) {
        this.head = 0;
        this.tail = 0;
        this.texts[this.head] = s;
        this.values[this.head] = value;
        this.extras[this.head] = extra;
        this.empty = false;
    }
    
    // appends after the tail, dropping the oldest entry when full
    public final void pushBack(final String s, final int n, final int n2) {
        // Example with capacity 3, head 0, tail 2: tail moves to 0 and meets head, so head moves
        // to 1 and slot 0, the oldest entry, is overwritten.
        this.tail = (this.capacity + this.tail + 1) % this.capacity;
        if (this.head == this.tail) {
            this.head = (this.capacity + this.tail + 1) % this.capacity;
        }
        this.texts[this.tail] = s;
        this.values[this.tail] = n;
        this.extras[this.tail] = n2;
    }
    
    // prepends before the head, dropping the newest entry when full
    public final void pushFront(final String s, final int n, final int n2) {
        // Adding capacity keeps head - 1 non-negative before the modulo. With capacity 3, head 0,
        // tail 2: head becomes 2 and meets tail, so tail drops to 1 and slot 2, the newest entry,
        // is overwritten.
        this.head = (this.capacity + this.head - 1) % this.capacity;
        if (this.head == this.tail) {
            this.tail = (this.capacity + this.tail - 1) % this.capacity;
        }
        this.texts[this.head] = s;
        this.values[this.head] = n;
        this.extras[this.head] = n2;
    }
    
    private int index(final int n) {
        return (this.head + n) % this.capacity;
    }
    
    /**
     * n counts from head, and valid n runs from 0 to (capacity + tail - head) % capacity. With
     * capacity 3, head 1 and tail 0, n = 2 reads slot 0.
     */
    public final String textAt(final int n) {
        if (this.empty) {
            return null;
        }
        if (n > (this.capacity + this.tail - this.head) % this.capacity) {
            return null;
        }
        return this.texts[this.index(n)];
    }
    
    /**
     * Returns -1 when the buffer is empty or n is out of range; extraAt does the same.
     */
    public final int valueAt(final int n) {
        if (this.empty) {
            return -1;
        }
        if (n > (this.capacity + this.tail - this.head) % this.capacity) {
            return -1;
        }
        return this.values[this.index(n)];
    }
    
    public final int extraAt(final int n) {
        if (this.empty) {
            return -1;
        }
        if (n > (this.capacity + this.tail - this.head) % this.capacity) {
            return -1;
        }
        return this.extras[this.index(n)];
    }
    
    /**
     * Reads the tail slot directly, with no empty check; the other three accessors read their slot
     * the same way.
     */
    public final int lastValue() {
        return this.values[this.tail];
    }
    
    public final int lastExtra() {
        return this.extras[this.tail];
    }
    
    public final int firstValue() {
        return this.values[this.head];
    }
    
    public final int firstExtra() {
        return this.extras[this.head];
    }
}
