/*
 * Reports a fixed version number: major 6, minor 1.
 */
package unnamed;

public final class Defaults
{
    public static final int getVersionMajor() {
        return 6;
    }
    
    public static final int getVersionMinor() {
        return 1;
    }
}
