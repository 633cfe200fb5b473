/*
 * A concrete offline MIDlet whose provider reports one dictionary and opens it as an
 * AmericanCultureDictionary. createProvider is first called from the superclass constructor,
 * through init, before this class's own construction finishes.
 */
package ValtaNo;

import com.cylatra.dict.ui.MSDictMidletOffline;

import unnamed.AmericanCultureDictionary;
import unnamed.DictionaryIndex;
import unnamed.Source;

public class OBrAmC extends MSDictMidletOffline
{
    @Override
    public final Source createProvider() {
        return new Source() {
            public final DictionaryIndex open() throws Exception {
                return new AmericanCultureDictionary();
            }
            
            public final int count() {
                return 1;
            }
        };
    }
}
