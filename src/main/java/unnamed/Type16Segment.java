package unnamed;

public final class Type16Segment extends Annotation {
   public Type16Segment(int value) {
      super(value);
   }

   public final byte getType() {
      return 16;
   }
}
