package unnamed;

public final class LookupResult {
    public boolean found;
    public int start;
    public int end;
}
