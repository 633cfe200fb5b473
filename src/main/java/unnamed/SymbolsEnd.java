package unnamed;

/**
 * An Annotation reporting type code 16; the constructor only forwards the value.
 */
public final class SymbolsEnd extends Annotation {
   public SymbolsEnd(int value) {
      super(value);
   }

   public final byte getType() {
      return 16;
   }
}
