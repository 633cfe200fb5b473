/*
 * Holds the UI string table in static fields, built once by init from the microedition.locale
 * property. getString looks strings up by id and needs init to have run first.
 */
package unnamed;

public final class Localizer
{
    public static Localizer instance;
    public static IntStringMap strings;
    
    public Localizer() {
        final String property;
        // A missing property becomes an empty string, and hyphens become underscores, so en-GB
        // turns into en_GB.
        Localizer.strings = pickStrings((property = System.getProperty("microedition.locale")) == null ? "" : property.replace('-', '_'));
    }
    
    private static IntStringMap pickStrings(final String s) {
        if (s.compareTo("EN_GB") == 0) {
            return new UiStrings();
        }
        return new UiStrings();
    }
    
    public static void init() {
        if (Localizer.instance == null) {
            Localizer.instance = new Localizer();
        }
    }
    
    public static String getString(final int n) {
        return Localizer.strings.get(n);
    }
}
