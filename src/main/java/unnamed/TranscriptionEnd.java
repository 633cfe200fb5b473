/*
 * An annotation with type code 12 that holds only a text position.
 */
package unnamed;

public final class TranscriptionEnd extends Annotation {
    public TranscriptionEnd(int position) {
        super(position);
    }
    
    public final byte getType() {
        return 12;
    }
}
