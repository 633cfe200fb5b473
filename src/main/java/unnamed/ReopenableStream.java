/*
 * Keeps an archive and an entry index so the entry can be read again. open closes any stream it
 * already holds before asking the archive for a new reader.
 */
package unnamed;

import java.io.DataInputStream;

public class ReopenableStream 
{
	public ResourceArchive store;
	public DataInputStream stream;
	public int index;

	public ReopenableStream(ResourceArchive store, int index) 
	{
		this.store = store;
		this.index = index;
	}

	public final void open() throws Exception 
	{
		if(stream != null)stream.close();

		stream = store.getReader(index);
	}
}
