package unnamed;

public final class LabelNode extends Annotation {
    public String label;

    public LabelNode(int type, String text, int flags) {
        super(type);
        label = new String(text);
    }

    public final void setLabel(String text) {
        label = null;
        if (text == null) {
            return;
        } else {
            label = new String(text);
        }
    }

    public final byte getType() {
        return 7;
    } 
}
