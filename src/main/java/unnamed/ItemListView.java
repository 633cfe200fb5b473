/*
 * Draws a scrolling list of text rows inside a rectangle of a Canvas, with the rows' text and
 * positions supplied by a ListSource. setBounds sizes the rectangle and tells the source how many
 * rows fit. Keys move the selection within the visible rows and ask the source to scroll at either
 * edge. paintItems draws striped rows, highlights the selected one and shortens long text with an
 * ellipsis.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ItemListView 
{
	public ListSource source;
	public int rowCount;
	public Font font;
	private int y, x;
	private int width, height;
	/**
	 * Row within the visible page, from 0 to rowCount - 1; it is not an index into the whole list.
	 */
	private int selectedIndex;
	private Canvas canvas;

	public ItemListView(ListSource source, Canvas canvas) 
	{
		this.canvas = canvas;
		this.source = source;

		font = Font.getDefaultFont();
		rowCount = 4;

		x = y = width = height = 0;
	}

	public final void setBounds(int x, int y, int width, int height) throws Exception
	{
		this.x      = x;
		this.y      = y;
		this.width  = width;
		this.height = height;
		updateLayout();
	}

	/**
	 * Font height plus a 2-pixel gap.
	 */
	private int rowHeight() 
	{
		return font.getHeight() + 2;
	}

	private String itemText(int offset) 
	{
		String data = null;

		data = source.textAt(offset);

		return data;
	}

	private int rowsPerPage(int height) 
	{
		return height / rowHeight();
	}

	private void applyRowCount(int rowCount) throws Exception
	{
		source.setRowCount(rowCount);
	}
	
	/**
	 * Uses at least one row even when the height fits none. For example, height 50 with a 16-pixel
	 * row gives 3 rows and returns 48.
	 */
	private int updateLayout() throws Exception 
	{
		rowCount = rowsPerPage(height - 0);
		if(rowCount <= 0)rowCount = 1;

		applyRowCount(rowCount);

		return rowCount * rowHeight();
	}

	private boolean scrollDown() throws Exception 
	{
		return source.scrollDown();
	}

	private boolean scrollUp() throws Exception
	{
	    return source.scrollUp();
	}

	public final String selectedText() 
	{
		return source.textAt(selectedIndex);
	}
				
	public final int selectedBlock() 
	{
		return source.blockAt(selectedIndex);
	}

	public final int selectedEntry() 
	{
		return source.entryAt(selectedIndex);
	}

	/**
	 * On the bottom row DOWN asks the source to scroll instead of moving the selection, and on row
	 * 0 UP does the same. Scroll results are ignored, and the list repaints after any key.
	 */
	public final void handleKey(int i) throws Exception 
	{
		if(i == Canvas.DOWN)
		{
			if(selectedIndex + 1 == rowCount)scrollDown();else
			selectedIndex++;
		}
		else if(i == Canvas.UP)
		{
			if(selectedIndex == 0)scrollUp();else
			selectedIndex--;
		}
		refreshView();
	}

	private void refreshView()      
	{
		canvas.repaint(x, y, width, height);
	}

	/**
	 * Moves the selection to the visible row the source reports for the two arguments.
	 */
	public final void selectItem(int a, int b) throws Exception 
	{
		selectedIndex = source.locate(a, b);
		refreshView();
	}

	public final void paintItems(Graphics graphics)
	{
		if((height <= 0)||(width <= 0))return;

		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();

		// Skips painting when the clip rectangle does not reach the list area.
		if((clipX + clipWidth < x)||(x + width < clipX))return;
		if((clipY + clipHeight < y)||(y + height < clipY))return;

		int rowHeight = rowHeight();
		int i = 0;
		
		while(i < rowCount) 
		{
			String currentString;

			// Rows for which the source returns null are left unpainted here.
			if((currentString = itemText(i)) != null)
			{
				if(i == selectedIndex)graphics.setColor(206, 207, 255);else
				if(i % 2 == 0)graphics.setColor(239, 239, 239);else
				graphics.setColor(255, 255, 255);

				graphics.fillRect(x, y + rowHeight * i, width, rowHeight);
				graphics.setColor(0, 0, 0);

				Font currentFont = graphics.getFont();

				// Centres the font vertically in the row and converts the result to a baseline y.
				int baseline = y + rowHeight * i + (rowHeight - currentFont.getHeight()) / 2 + currentFont.getBaselinePosition();
				int textX = x + 2;
					
				// Shortening starts once the text is wider than width - 2.
				if(currentFont.stringWidth(currentString) > width - 2)
				{
					// shorten the text until it fits with a trailing ellipsis
					int length = currentString.length();
					String currentShortString;
					int currentStringWidth;
					// Drops one character per pass until the prefix plus "..." fits in width - 4.
					// If the count runs down to zero, the full text is drawn instead.
					do
					{
						currentShortString = new StringBuffer(String.valueOf(currentString.substring(0, length))).append("...").toString();
						currentStringWidth = currentFont.stringWidth(currentShortString);
					}while(--length > 0 && currentStringWidth > width - 4);
	
					if(length != 0) graphics.drawString(currentShortString, textX, baseline, Graphics.LEFT | Graphics.BASELINE);
					else graphics.drawString(currentString, textX, baseline, Graphics.LEFT | Graphics.BASELINE);
				}else graphics.drawString(currentString, textX, baseline, Graphics.LEFT | Graphics.BASELINE);
			}
			i++;
		}
		// Fills the area below the last row with white.
		graphics.setColor(255, 255, 255);
		graphics.fillRect(x, y + rowHeight * i, width, height - rowCount * rowHeight);
	}
}
