/*
 * Declares what a scrolling word list asks of its row source: the text and block and entry of each
 * row, one-row scrolling, a row count, and finding the row for a block and entry.
 */
package unnamed;

public abstract class ListSource
{
    public abstract String textAt(final int row);
    
    public abstract boolean scrollUp() throws Exception;
    
    public abstract boolean scrollDown() throws Exception;
    
    public abstract void setRowCount(final int rows) throws Exception;
    
    public abstract int locate(final int block, final int entry) throws Exception;
    
    public abstract int blockAt(final int row);
    
    public abstract int entryAt(final int row);
}
