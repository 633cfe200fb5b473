package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The dictionary as the MIDlet opens it: its keys across the three blocks, its search, articles and About text. */
public class DictionaryTest {
    static final String[] WORDS = {"007", "Alamo", "Albert Hall", "American Dream", "Ascot", "Avon", "Big Ben",
        "Cockney", "Fourth of July", "Glastonbury", "Gould, Stephen Jay", "Grand Canyon", "Hadrian's Wall",
        "Ivy League", "Mardi Gras", "NASA", "Oxbridge", "Proms", "Richie, Lionel", "Route 66", "Stonehenge",
        "Thanksgiving", "Wild West", "Yankee"};
    static DictionaryIndex dictionary;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        dictionary = Phone.midlet.content;
    }

    @Test
    public void wordsRunInOrderFromTheFirstBlockToTheLast() throws Exception {
        Vector words = new Vector();
        int[] at = {0, 0};
        assertTrue(dictionary.seekForward(at));
        do {
            words.addElement(dictionary.getWord(at[0], at[1]));
        } while (dictionary.moveNext(at));
        assertArrayEquals(WORDS, words.toArray());
        assertEquals(2, at[0]);
    }

    @Test
    public void searchFindsEveryWordInItsBlockInAnyCase() throws Exception {
        for (int i = 0; i < WORDS.length; i++) {
            String[] forms = {WORDS[i], WORDS[i].toLowerCase(), WORDS[i].toUpperCase()};
            for (int f = 0; f < forms.length; f++) {
                LookupResult r = dictionary.search(forms[f], f == 1);
                assertTrue(forms[f], r.found);
                assertEquals(WORDS[i], dictionary.getWord(r.start, r.end));
            }
        }
        assertFalse(dictionary.search("Stratford-upon-Avon", true).found);
    }

    @Test
    public void articlesComeWithTheirRulesExpanded() throws Exception {
        LookupResult r = dictionary.search("American Dream", true);
        String text = new String(dictionary.readEntry(dictionary.getEntry(r.start, r.end)), dictionary.getCharset());
        assertTrue(text, text.startsWith("$HAmerican Dream$PThe belief that anyone in the $RUS$B, whatever"));
    }

    @Test
    public void aboutTextHasTheTitleAndTheLineOnTheDictionary() {
        assertTrue(dictionary.getInfo().startsWith("Br. Am. Culture"));
        assertTrue(dictionary.getDescription().startsWith("A small dictionary of British and American culture"));
        assertEquals("Br. Am. Culture", dictionary.getTitle());
    }
}
