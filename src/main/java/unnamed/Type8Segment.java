package unnamed;

public final class Type8Segment extends Annotation {
   public Type8Segment(int value) {
      super(value);
   }

   public final byte getType() {
      return 8;
   }
}
