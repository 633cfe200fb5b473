/*
 * Holds a single int value that can be changed after construction.
 */
package unnamed;

public final class IndexHolder 
{
	public int value;

	public IndexHolder(int value) 
	{
		this.value = value;
	}
}
