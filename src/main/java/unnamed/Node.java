/*
 * Abstract Annotation subclass that only passes its position to the parent constructor.
 */
package unnamed;

public abstract class Node extends Annotation
{
    public Node(final int position) {
        super(position);
    }
}
