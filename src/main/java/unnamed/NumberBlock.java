package unnamed;

public final class NumberBlock extends Node 
{
	public int value;

	public NumberBlock(int command, int value) 
	{
		super(command);
		this.value = value;
	}

	public final byte getType() 
	{
		return 2;
	}
}
