/*
 * Abstract base that pairs an integer position with a type byte each subclass defines.
 */
package unnamed;

public abstract class Annotation
{
    public int position;
    
    public Annotation(final int position) {
        this.position = position;
    }
    
    public abstract byte getType();
}
