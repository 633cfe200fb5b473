package unnamed;

public final class AlignCode extends Annotation
{
    public AlignCode(final int n) {
        super(n);
    }
    
    public final byte getType() {
        return 15;
    }
}
