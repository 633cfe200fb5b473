package unnamed;

public final class Type6Segment extends Annotation {
   public Type6Segment(int value) {
      super(value);
   }

   public final byte getType() {
      return 6;
   }
}
