package unnamed;

public final class ImageBlock extends Node 
{
	public ImageBlock(int command) 
	{
		super(command);
	}

	public final byte getType() 
	{
		return 11;
	}
}
