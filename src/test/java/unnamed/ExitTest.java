package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit on the main screen ends the MIDlet: MicroEmulator drops its context (the JVM lives on). */
public class ExitTest {
    @Test
    public void exitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.await(() -> Phone.current() == Phone.midlet.screen);
        // Phone.command waits for the handler on the event thread, so the context is already gone
        // when the next line runs.
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        Phone.command("Exit");
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
