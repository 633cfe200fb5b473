package unnamed;

public final class CodeNode extends Annotation {
    public CodeNode(int type) {
        super(type);
    }
    
    public final byte getType() {
        return 12;
    }
}
