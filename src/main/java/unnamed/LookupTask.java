/*
 * Runs dictionary lookups on a background thread so that the newest query wins. `setQuery` stores
 * the query and starts a thread only when none is busy. A found entry is selected in the word
 * list, read, loaded and repainted. Failures raise an error alert, except exceptions of class `j`,
 * which are ignored.
 */
package unnamed;

public final class LookupTask implements Runnable
{
 private String query;
 private DictionaryController owner;
 /**
  * True while a lookup thread is looping; read and written only under this object's lock.
  */
 private boolean busy;
  public LookupTask(DictionaryController owner)
  {
   this.owner = owner;
   this.busy = false;
  }

  public final synchronized void setQuery(String query)
  {
   if( query == null ) return;
   if( query.length() <= 0 ) return;
   this.query = query;
   if( this.busy ) return;
   this.busy = true;
   this.startThread();
  }
  private void lookup()
  {
   LookupResult r;
   if( this.query == null ) return;
   if( this.query.length() <= 0 ) return;
   try
   {
    r = owner.source.search(this.query,true);
    if( !r.found )
     return;
    owner.midlet.screen.dictionary.searchPrefix(this.query);
    owner.midlet.screen.dictionary.getWord(r.block, r.entry);
    IntPoint pt = this.owner.source.getEntry(r.block,r.entry);
    byte[] buf = this.owner.source.readEntry(pt);
    this.owner.load(buf);
    this.owner.repaintView();
   }
   catch( Exception e )
   {
    if (exceptionClass == null)
    {
     try
     {
      exceptionClass = Class.forName("unnamed.j");
     } catch (ClassNotFoundException localClassNotFoundException)
     {
      throw new NoClassDefFoundError(localClassNotFoundException.getMessage());
     }
    } 
    Class silentClass = exceptionClass;
    if (silentClass.isInstance(e))
    {
     return;
    }
    ErrorAlert alert = new ErrorAlert(new StringBuffer(String.valueOf(Localizer.getString(3001))).append(e.getMessage()).toString(),(byte) 1, this.owner.view);
    alert.show();
   }
  }
  public final void run()
  {
   String done;
   boolean again;
   do
   {
    done = this.query;
    this.lookup();
    synchronized( this )
    {
     // Example: while "ca" is being looked up, the user types "cat". Then `done` ("ca") differs
     // from `query`, so `busy` stays true and the loop looks up "cat".
     again = this.busy = !done.equals(this.query);
    }
   } while( again );
   return;
  }
  private void startThread()
  {
   Thread th = new Thread(this);
   th.start();
  }
  public static Class exceptionClass;
}
