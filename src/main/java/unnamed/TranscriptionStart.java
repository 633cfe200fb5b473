/*
 * Node marking the start of a transcription run; getType reports code 11.
 */
package unnamed;

public final class TranscriptionStart extends Node 
{
	public TranscriptionStart(int command) 
	{
		super(command);
	}

	public final byte getType() 
	{
		return 11;
	}
}
