package unnamed;

import java.util.TimerTask;

public final class TickTask extends TimerTask
{
    private TextEditor owner;
    
    public TickTask(final TextEditor owner) {
        this.owner = owner;
    }
    
    public final void run() {
        this.owner.commit();
    }
}
