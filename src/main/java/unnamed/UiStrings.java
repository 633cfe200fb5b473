package unnamed;

/**
 * Fills an IntStringMap with English interface texts by numeric key: the 1000s hold command
 * labels, the 2000s about texts, the 3000s error texts and 4000 the chooser title.
 */
public final class UiStrings extends IntStringMap {
   public UiStrings() {
      this.put(1000, "Open");
      this.put(1001, "Back");
      this.put(1002, "Delete");
      this.put(1003, "Show");
      this.put(1004, "Show Word");
      this.put(1005, "About MSDict");
      this.put(1006, "About Dictionary");
      this.put(1007, "Exit");
      this.put(1008, "OK");
      this.put(2000, "MSDict Viewer\nVersion 2.14");
      this.put(2001, "For more products visit:\nwww.pocketlex.example\n \nCopyright \u00a9 2000-2007\nPocketlex Inc.");
      this.put(3000, "Error");
      this.put(3001, "Error, ");
      this.put(4000, "Change Dictionary");
   }
}
