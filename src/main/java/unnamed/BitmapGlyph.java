/*
 * Draws one monochrome glyph bitmap, where each row is padded to whole bytes and each bit is one
 * pixel with the most significant bit leftmost. Set bits are plotted as single-point lines in the
 * current colour, with the glyph placed from a pen position using its offset, baseline and row
 * count.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BitmapGlyph 
{
	public int rows    = 0;
	public int width   = 0;
	public int xOffset = 0;
	public int advance = 0;
	public int charCode = 0;
	public int baseline = 0;
	public int dataLength = 0;
	public byte[] bits = null;

	public final void drawBits(Graphics graphics, int x, int y) 
	{
		if(!(dataLength != 0))return;

		if(bits == null)return;

		int width = this.width;

		// Pads the width up to whole bytes; for example, width 10 becomes 16, giving 2 bytes per
		// row.
		if(this.width % 8 != 0)width += 8 - this.width % 8;

		x += xOffset;
		// Moves y from the baseline-relative pen position up to the glyph's top row.
		y -= baseline + rows;

		int k1 = width / 8;

		for(int i = 0; i < rows; i++) 
		{
			for(int j = 0; j < k1; j++) 
			{
				// Rows above the top edge are not drawn, but y still advances for them.
				if(y >= 0) 
				{
					if((bits[i * k1 + j] & 128) != 0)graphics.drawLine(x + j * 8, y, x + j * 8, y);
					if((bits[i * k1 + j] & 64 ) != 0)graphics.drawLine(x + j * 8 + 1, y, x + j * 8 + 1, y);
					if((bits[i * k1 + j] & 32 ) != 0)graphics.drawLine(x + j * 8 + 2, y, x + j * 8 + 2, y);
					if((bits[i * k1 + j] & 16 ) != 0)graphics.drawLine(x + j * 8 + 3, y, x + j * 8 + 3, y);
					if((bits[i * k1 + j] & 8  ) != 0)graphics.drawLine(x + j * 8 + 4, y, x + j * 8 + 4, y);
					if((bits[i * k1 + j] & 4  ) != 0)graphics.drawLine(x + j * 8 + 5, y, x + j * 8 + 5, y);
					if((bits[i * k1 + j] & 2  ) != 0)graphics.drawLine(x + j * 8 + 6, y, x + j * 8 + 6, y);
					if((bits[i * k1 + j] & 1  ) != 0)graphics.drawLine(x + j * 8 + 7, y, x + j * 8 + 7, y);
				}
			}
			y++;
		}
	}
}
