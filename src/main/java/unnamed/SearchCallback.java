/*
 * Forwards the editor's search request to the MainCanvas it was given.
 */
package unnamed;

public final class SearchCallback{

    private MainCanvas target;

    public SearchCallback(MainCanvas canvas) {
        target = canvas;
    }

    public final void search() {
        target.search();
    }
}
