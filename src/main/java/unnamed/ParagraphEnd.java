package unnamed;

/**
 * An Annotation reporting type code 6; the constructor only forwards the value.
 */
public final class ParagraphEnd extends Annotation {
   public ParagraphEnd(int value) {
      super(value);
   }

   public final byte getType() {
      return 6;
   }
}
