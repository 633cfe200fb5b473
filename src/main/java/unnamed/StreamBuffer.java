/*
 * Caches bytes from one ReopenableStream at a time in a fixed byte array. filled counts the bytes
 * loaded and pos is the read cursor. Bytes are never discarded or shifted, so at most capacity
 * bytes of a source can be served, and later requests get fewer bytes. Every read first calls
 * openSource, which switches source and resets both counters when a different source is passed.
 */
package unnamed;

import java.io.IOException;

public final class StreamBuffer
{
    private byte[] buffer;
    private ReopenableStream source;
    public int filled;
    public int pos;
    public int capacity;
    
    public StreamBuffer() {
        this.capacity = 0;
        this.buffer = null;
        this.reset();
    }
    
    /**
     * Only the first call allocates; later calls are ignored, so the size is fixed for the
     * object's life.
     */
    public final void setCapacity(final int capacity) {
        if (this.capacity == 0) {
            this.capacity = capacity;
            this.buffer = new byte[this.capacity];
        }
    }
    
    private void reset() {
        this.source = null;
        this.filled = 0;
        this.pos = 0;
    }
    
    // switches to the given source, closing the previous one and reopening if needed
    private void openSource(final ReopenableStream source) throws Exception {
        // With a different source, the previous stream is closed and cleared so it can be reopened
        // later, and the buffer restarts empty.
        if (source != this.source) {
            if (this.source != null && this.source.stream != null) {
                this.source.stream.close();
                this.source.stream = null;
            }
            this.source = source;
            this.source.open();
            this.filled = 0;
            this.pos = 0;
            return;
        }
        // With the same source, filled and pos are kept and only a closed stream is reopened.
        if (this.source.stream == null) {
            this.source.open();
        }
    }
    
    /**
     * Copies up to n2 bytes into array at offset n and returns the count, which can be short.
     * Example: with capacity 100, filled 10, pos 4 and n2 20, 6 bytes come from the buffer and up
     * to 14 more are read in at offset 10. If all of them arrive, 20 bytes are copied, and pos and
     * filled both end at 24.
     */
    public final int readInto(final ReopenableStream reopenableStream, final byte[] array, final int n, final int n2) throws IOException, Exception {
        this.openSource(reopenableStream);
        int n3 = Math.min(this.filled - this.pos, n2);
        final int n4;
        if ((n4 = n2 - n3) > 0) {
            final int min = Math.min(n4, this.capacity - this.filled);
            // A -1 result from read counts as 0 bytes.
            final int read = Math.max(0, this.source.stream.read(this.buffer, this.filled, min));
            n3 += read;
            this.filled += read;
        }
        System.arraycopy(this.buffer, this.pos, array, n, n3);
        this.pos += n3;
        return n3;
    }
    
    /**
     * Works like readInto but fills the missing part with the stream's readFully and returns
     * nothing. If the buffer lacks room, fewer than n2 bytes are copied without error.
     */
    public final void readFully(final ReopenableStream reopenableStream, final byte[] array, final int n, final int n2) throws IOException, Exception {
        this.openSource(reopenableStream);
        int n3 = Math.min(this.filled - this.pos, n2);
        final int n4;
        if ((n4 = n2 - n3) > 0) {
            final int min = Math.min(n4, this.capacity - this.filled);
            try {
                this.source.stream.readFully(this.buffer, this.filled, min);
            }
            catch (Exception ex) {
                final Exception ex2 = ex;
                throw ex;
            }
            n3 += min;
            this.filled += min;
        }
        System.arraycopy(this.buffer, this.pos, array, n, n3);
        this.pos += n3;
    }
    
    // fills the buffer up to the requested size and returns how much is available
    public final int seek(final ReopenableStream reopenableStream, final int n) throws IOException, Exception {
        try {
            this.openSource(reopenableStream);
            final int min;
            if ((min = Math.min(n, this.capacity)) > this.filled) {
                this.filled += Math.max(0, this.source.stream.read(this.buffer, this.filled, min - this.filled));
                this.pos = this.filled;
            }
            else {
                this.pos = min;
            }
            return this.pos;
        }
        catch (Exception ex) {
            System.out.println(ex);
            throw ex;
        }
    }
    
    /**
     * Closes the given stream and forgets the current source, so the next read reopens it and
     * starts with an empty buffer.
     */
    public final void closeSource(final ReopenableStream reopenableStream) throws IOException {
        if (reopenableStream.stream != null) {
            reopenableStream.stream.close();
            reopenableStream.stream = null;
        }
        this.reset();
    }
}
