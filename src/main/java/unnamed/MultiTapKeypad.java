/*
 * Turns repeated digit key presses into characters, multi-tap style, for a TextEditor. While a
 * character is pending, each press of the same digit cycles through that key's table and replaces
 * the pending character. A different digit, or any other key, commits the pending character first.
 * A java.util.Timer fires TapTimeoutTask 1200 ms after the last digit press, and its reset commits
 * the pending character, so reset can run on the timer thread. lastKey, charIndex and pending
 * together describe the character now being cycled.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;

public final class MultiTapKeypad
{
    private TextEditor owner;
    private int lastKey;
    private int charIndex;
    private boolean pending;
    private Timer timer;
    /**
     * Holds at most one scheduled task; it is null when no timeout is running.
     */
    private TapTimeoutTask timeoutTask;
    private static final char[] keyZero;
    private static final char[] keyOne;
    private static final char[] keyTwo;
    private static final char[] keyThree;
    private static final char[] keyFour;
    private static final char[] keyFive;
    private static final char[] keySix;
    private static final char[] keySeven;
    private static final char[] keyEight;
    private static final char[] keyNine;
    
    public MultiTapKeypad(final TextEditor owner) {
        this.owner = owner;
        this.charIndex = 0;
        this.lastKey = 0;
        this.pending = false;
        this.timer = new Timer();
        this.timeoutTask = null;
    }
    
    /**
     * A new TapTimeoutTask is made each time because a TimerTask can be scheduled only once. The
     * guard skips scheduling while a task is set, so onKey cancels first, which restarts the 1.2
     * second window on every press.
     */
    private void startTimeout() {
        if (this.timeoutTask != null) {
            return;
        }
        this.timeoutTask = new TapTimeoutTask(this);
        this.timer.schedule(this.timeoutTask, 1200L);
    }
    
    /**
     * Clearing the field lets startTimeout schedule a fresh task next time.
     */
    private void cancelTimeout() {
        if (this.timeoutTask == null) {
            return;
        }
        this.timeoutTask.cancel();
        this.timeoutTask = null;
    }
    
    // characters cycled by key codes '0' to '9'
    private static String charsFor(final int n) {
        return switch (n) {
            case Canvas.KEY_NUM0 -> new String(MultiTapKeypad.keyZero);
            case Canvas.KEY_NUM1 -> new String(MultiTapKeypad.keyOne);
            case Canvas.KEY_NUM2 -> new String(MultiTapKeypad.keyTwo);
            case Canvas.KEY_NUM3 -> new String(MultiTapKeypad.keyThree);
            case Canvas.KEY_NUM4 -> new String(MultiTapKeypad.keyFour);
            case Canvas.KEY_NUM5 -> new String(MultiTapKeypad.keyFive);
            case Canvas.KEY_NUM6 -> new String(MultiTapKeypad.keySix);
            case Canvas.KEY_NUM7 -> new String(MultiTapKeypad.keySeven);
            case Canvas.KEY_NUM8 -> new String(MultiTapKeypad.keyEight);
            case Canvas.KEY_NUM9 -> new String(MultiTapKeypad.keyNine);
            default -> null;
        };
    }
    
    /**
     * Example: three presses of KEY_NUM2 show 'a', 'b' and then 'c' in the same place. A press of
     * KEY_NUM3 then commits 'c' and shows 'd'.
     */
    public final void onKey(final int keyCode) {
        this.cancelTimeout();
        final String charsFor;
        // A non-digit key ends cycling: the pending character is committed and no timeout is
        // restarted.
        if ((charsFor = charsFor(keyCode)) == null) {
            if (this.pending) {
                this.owner.commitPending();
            }
            this.charIndex = 0;
            this.pending = false;
            return;
        }
        if (this.pending) {
            if (this.lastKey != keyCode) {
                this.owner.commitPending();
                this.charIndex = 0;
                this.owner.setPendingChar(charsFor.charAt(this.charIndex));
                this.lastKey = keyCode;
            }
            else {
                final int length = charsFor.length();
                final MultiTapKeypad multiTapKeypad = this;
                // After the table's last character the index wraps to 0. keyTwo has 12 entries, so
                // the 13th press of KEY_NUM2 returns to 'a'.
                multiTapKeypad.charIndex = ((this.charIndex >= length - 1) ? 0 : (this.charIndex + 1));
                this.owner.setPendingChar(charsFor.charAt(this.charIndex));
            }
            this.startTimeout();
            return;
        }
        // Nothing was pending, so this digit starts a new cycle at its first character.
        this.pending = true;
        this.charIndex = 0;
        this.lastKey = keyCode;
        this.owner.setPendingChar(charsFor.charAt(this.charIndex));
        this.startTimeout();
    }
    
    /**
     * Stops the timer thread. Scheduling on a cancelled Timer throws IllegalStateException, so no
     * further digit may reach onKey after this.
     */
    public final void dispose() {
        this.timer.cancel();
    }
    
    /**
     * lastKey becomes 0, which matches no digit key code, so the next digit always starts a fresh
     * cycle.
     */
    public final void reset() {
        this.cancelTimeout();
        this.owner.commitPending();
        this.pending = false;
        this.lastKey = 0;
        this.charIndex = 0;
    }
    
    static {
        // Array order is press order; for example, keyZero gives a space on the first press and
        // '0' on the second.
        keyZero = new char[] { ' ', '0' };
        keyOne = new char[] { '.', ',', '?', '1', '@', '\'', '-', '_', '(', ')', ':', ';', '&', '/', '%', '*', '#', '+', '<', '=', '>', '\"', '$', '\u00a3', '\u00a7', '\u00a5', '\u00a4', '\u00a1', '\u00be' };
        keyTwo = new char[] { 'a', 'b', 'c', '2', '\u00e4', '\u00e6', '\u00e5', '\u00e0', '\u00e1', '\u00e2', '\u00e3', '\u00e7' };
        keyThree = new char[] { 'd', 'e', 'f', '3', '\u00e8', '\u00e9', '\u00ea', '\u00eb', '\u00f0' };
        keyFour = new char[] { 'g', 'h', 'i', '4', '\u00ec', '\u00ed', '\u00ee', '\u00f0' };
        keyFive = new char[] { 'j', 'k', 'l', '5', '\u00a3' };
        keySix = new char[] { 'm', 'n', 'o', '6', '\u00f6', '\u00f8', '\u00f2', '\u00f3', '\u00f4', '\u00f5', '\u00f1' };
        keySeven = new char[] { 'p', 'q', 'r', 's', '7', '\u00df', '$' };
        keyEight = new char[] { 't', 'u', 'v', '8', '\u00f9', '\u00fa', '\u00fb', '\u00fc' };
        keyNine = new char[] { 'w', 'x', 'y', 'z', '9', '\u00fd', '\u00fe' };
    }
}
