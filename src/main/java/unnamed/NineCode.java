package unnamed;

public final class NineCode extends Annotation
{
    public NineCode(final int n) {
        super(n);
    }
    
    public final byte getType() {
        return 9;
    }
}
