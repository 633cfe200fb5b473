/*
 * Node marking a tab; getType reports code 14.
 */
package unnamed;

public final class TabMark extends Node 
{
	public TabMark(int command) 
	{
		super(command);
	}
	
	public final byte getType() 
	{
		return 14;
	} 
}
