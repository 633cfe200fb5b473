/*
 * An annotation of type 15, which makes TextStyle.apply turn symbol mode on.
 */
package unnamed;

public final class SymbolsStart extends Annotation
{
    public SymbolsStart(final int n) {
        super(n);
    }
    
    public final byte getType() {
        return 15;
    }
}
