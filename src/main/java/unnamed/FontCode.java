package unnamed;

public final class FontCode extends Annotation
{
    public int value;
    
    public FontCode(final int n, final int value) {
        super(n);
        this.value = value;
    }
    
    public final byte getType() {
        return 3;
    }
}
