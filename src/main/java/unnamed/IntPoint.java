/*
 * Mutable pair of int coordinates, with a test for both being zero.
 */
package unnamed;

public final class IntPoint {
    public int x;
    public int y;

    public final boolean isOrigin() {
        if (x == 0 && y == 0) {
            return true;
        }
        return false;
    }
}
