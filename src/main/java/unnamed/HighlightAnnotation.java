package unnamed;

public final class HighlightAnnotation extends ByteValue
{
    public HighlightAnnotation(final int position, final byte value) {
        super(position, value);
    }
    
    public final byte getType() {
        return 4;
    }
}
