/*
 * Abstract provider that opens a DictionaryIndex and reports a count.
 */
package unnamed;

public abstract class Source {
    public abstract DictionaryIndex open() throws Exception;

    public abstract int count();
}
