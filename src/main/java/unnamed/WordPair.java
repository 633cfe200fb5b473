/*
 * Holds a headword and its definition as two strings, null until set.
 */
package unnamed;

public final class WordPair
{
    public String headword;
    public String definition;
}
