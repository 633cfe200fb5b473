package unnamed;

public final class LinkBlock extends Node 
{
	public LinkBlock(int command) 
	{
		super(command);
	}
	
	public final byte getType() 
	{
		return 14;
	} 
}
