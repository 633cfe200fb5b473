/*
 * A DictionaryIndex backed by two parallel static arrays of keys and per-entry ints, using as its
 * store an OxfordDictionary that the constructor loads first.
 */
package unnamed;

public final class AmericanCultureDictionary extends DictionaryIndex {
   public static byte[][] entries = new byte[][]{{48, 48, 55}, {103, 111, 117, 108, 100, 44, 32, 115, 116, 101, 112, 104, 101, 110, 32, 106, 97, 121, 4, 1, 8, 16}, {114, 105, 99, 104, 105, 101, 44, 32, 108, 105, 111, 110, 101, 108, 4, 1, 9}};
   public static int[] entryFlags = new int[]{0, 1, 1};

   public AmericanCultureDictionary() throws Exception {
      OxfordDictionary oxford;
      (oxford = new OxfordDictionary()).load();
      this.store = oxford;
      this.load();
   }

   public final String getTitle() {
      return "Br. Am. Culture";
   }

   /**
    * Returns the shared static array, not a copy, so any write by a caller persists.
    */
   public final byte[] readKey(int offset) {
      return entries[offset];
   }

   public final int getLength(int entryInfo) {
      return entryFlags[entryInfo];
   }
}
