package unnamed;

/**
 * Annotation that marks where a link starts, carrying a label and reporting type code 7; the id
 * argument is not stored, and a null text throws NullPointerException.
 */
public final class LinkStart extends Annotation {
    public String label;

    public LinkStart(int position, String text, int id) {
        super(position);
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
