/*
 * Archive whose sections are `PdbResource` records, each located through the archive's offset
 * table.
 */
package unnamed;

public abstract class ItemList extends ResourceArchive
{
  public ItemList(String compressedURL)
  {
    super(compressedURL);
  }
  public final ListItem readSection(int recordNumber)
  {
    int[] offsets = this.getOffsets();
    return new PdbResource(recordNumber, offsets[recordNumber], this.name);
  }
}
