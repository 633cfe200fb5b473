package unnamed;

public final class BookmarkAnnotation extends Annotation
{
    public int start; // left margin
    public int end; // right margin
    public int depth; // first-line indent
    public byte style; // alignment: 1 left, 2 centre, 3 right
    
    public BookmarkAnnotation(final int position) {
        super(position);
    }
    
    public final byte getType() {
        return 5;
    }
}
