package unnamed;

public final class DisplayHolder{

    private DictionaryCanvas2 target;

    public DisplayHolder(DictionaryCanvas2 dictionaryCanvas2) {
        target = dictionaryCanvas2;
    }

    public final void refresh() {
        target.search();
    }
}
