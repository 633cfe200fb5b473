package unnamed;

/**
 * Yields the first limit bytes of an input as unsigned codes, one per call, expanding bytes
 * through rules. Each rule pairs a match byte (first array, index 0) with replacement bytes
 * (second array). subPosition tracks progress through the current replacement.
 */
public final class RuleCursor {
   private byte[][][] rules = null;
   private byte[] input = null;
   private int limit = 0;
   private int position = 0;
   private int subPosition = 0;

   public RuleCursor(byte[][][] rules, byte[] input, int limit) {
      this.rules = rules;
      this.input = input;
      this.limit = limit;
      this.position = 0;
      this.subPosition = 0;
   }

   private static int toUnsigned(byte b) {
      int i = 0 + ((b & 255) << 0);
      return i;
   }

   // A matching rule replaces the current input byte with its replacement bytes, one per call.
   public final int nextCode() {
      byte output = 0;
      if (this.position < this.limit) {
         output = this.input[this.position];

         // Only the first matching rule is used. With a rule mapping A to x and y, three calls on
         // input A return x, then y, then 0 from the input end. A null or empty replacement drops
         // the byte.
         for(int i = 0; i < this.rules.length; ++i) {
            if (this.rules[i][0] != null && this.rules[i][0].length > 0 && this.rules[i][0][0] == this.input[this.position]) {
               if (this.rules[i][1] != null && this.rules[i][1].length > this.subPosition) {
                  if (this.rules[i][1].length == 0) {
                     this.subPosition = 0;
                     ++this.position;
                     return this.nextCode();
                  }

                  return toUnsigned(this.rules[i][1][this.subPosition++]);
               }

               this.subPosition = 0;
               ++this.position;
               return this.nextCode();
            }
         }

         ++this.position;
      }

      return toUnsigned(output);
   }
}
