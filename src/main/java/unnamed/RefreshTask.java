/*
 * Timer task that asks its TextEditor owner to repaint each time the timer fires.
 */
package unnamed;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask
{
    private TextEditor owner;
    
    public RefreshTask(final TextEditor owner) {
        this.owner = owner;
    }
    
    public final void run() {
        this.owner.repaintArea();
    }
}
