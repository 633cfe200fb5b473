/*
 * A TimerTask scheduled by MultiTapKeypad; when it fires, reset commits the pending multi-tap
 * character.
 */
package unnamed;

import java.util.TimerTask;

public final class TapTimeoutTask extends TimerTask
{
    private MultiTapKeypad owner;
    
    public TapTimeoutTask(final MultiTapKeypad owner) {
        this.owner = owner;
    }
    
    public final void run() {
        this.owner.reset();
    }
}
