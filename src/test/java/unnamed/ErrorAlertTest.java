/*
 * Checks that a link whose lookup fails on an article screen brings up an error alert, and that OK
 * returns to that same article. The test swaps in a dictionary whose keyCache is null, follows the
 * link, and checks the alert. It then restores the working dictionary, presses OK, and follows the
 * same link again, which now opens "Albert Hall".
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The error alert of a link whose lookup fails. */
public class ErrorAlertTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.await(() -> Phone.current() instanceof MainCanvas);
    }

    @Test
    public void aFailedLinkLookupAlertsAndOkReturnsToTheArticle() throws Exception {
        TextFlow flow = ArticleTest.open("Ascot");
        Canvas article = (Canvas) Phone.current();
        DictionaryIndex dictionary = Phone.midlet.article.source;
        // A fresh dictionary with its keyCache nulled serves as the source whose lookup fails.
        DictionaryIndex broken = new AmericanCultureDictionary();
        broken.keyCache = null;
        Phone.midlet.article.source = broken;
        Phone.game(Canvas.DOWN);
        Phone.game(Canvas.FIRE);
        Phone.await(() -> Phone.current() instanceof ErrorAlert);
        assertTrue(((Alert) Phone.current()).getString().startsWith("Error, "));
        // The working source goes back before OK, so the second FIRE on the link can succeed.
        Phone.midlet.article.source = dictionary;
        Phone.command("OK");
        Phone.await(() -> Phone.current() == article);
        Phone.game(Canvas.FIRE);   // the lookup is free again
        Phone.await(() -> flow.text.startsWith("Albert Hall"));
        assertSame(article, Phone.current());
    }
}
