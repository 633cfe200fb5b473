/*
 * Node carrying a font size value; getType reports code 2.
 */
package unnamed;

public final class FontSizeMark extends Node 
{
	public int value;

	public FontSizeMark(int command, int value) 
	{
		super(command);
		this.value = value;
	}

	public final byte getType() 
	{
		return 2;
	}
}
