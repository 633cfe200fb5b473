package unnamed;

/**
 * An Annotation reporting type code 8; the constructor only forwards the value.
 */
public final class LinkEnd extends Annotation {
   public LinkEnd(int value) {
      super(value);
   }

   public final byte getType() {
      return 8;
   }
}
