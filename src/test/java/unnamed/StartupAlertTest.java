package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import com.cylatra.dict.ui.MSDictMidletOffline;

/** A dictionary that fails to open: the start shows the error alert over an empty main screen. */
public class StartupAlertTest {
    /** The MIDlet as ValtaNo.OBrAmC, with a dictionary whose records can't be read. */
    public static class NoRecordsMidlet extends MSDictMidletOffline {
        public final Source createProvider() {
            return new Source() {
                public final DictionaryIndex open() throws Exception {
                    // The alert text checked in the test must carry this message.
                    throw new java.io.IOException("no records");
                }

                public final int count() {
                    return 1;
                }
            };
        }
    }

    @Test
    public void theStartAlertsOverAnEmptyMainScreen() throws Exception {
        Phone.start(NoRecordsMidlet.class.getName());
        Phone.await(() -> Phone.current() instanceof Alert);
        // Greater than zero rather than non-negative, so the message must follow some leading text
        // in the alert, not begin it.
        assertTrue(((Alert) Phone.current()).getString().indexOf("no records") > 0);
        assertNull(Phone.midlet.screen.dictionary);
        Thread.sleep(300);   // nothing queued behind it takes its place
        assertTrue(Phone.current() instanceof Alert);
    }

    @Test
    public void theStringsLoadOnAPhoneThatSetsNoLocale() {
        String locale = System.clearProperty("microedition.locale");
        try {
            // Cleared so init() builds the strings again with no locale set, instead of keeping an
            // instance left by an earlier test.
            Localizer.instance = null;
            Localizer.init();
            // With no locale, key 1001 is expected to give the English "Back".
            assertEquals("Back", Localizer.getString(1001));
        } finally {
            System.setProperty("microedition.locale", locale);
        }
    }
}
