/*
 * A TimerTask that calls its TextEditor's commit on the Timer's thread when it fires.
 */
package unnamed;

import java.util.TimerTask;

public final class SearchDelayTask extends TimerTask
{
    private TextEditor owner;
    
    public SearchDelayTask(final TextEditor owner) {
        this.owner = owner;
    }
    
    public final void run() {
        this.owner.commit();
    }
}
