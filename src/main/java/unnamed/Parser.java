package unnamed;

public abstract class Parser
{
    public abstract String readString(final int p0);
    
    public abstract boolean isAtEnd() throws Exception;
    
    public abstract boolean isReady() throws Exception;
    
    public abstract void skip(final int p0) throws Exception;
    
    public abstract int readBits(final int p0, final int p1) throws Exception;
    
    public abstract int sizeOf(final int p0);
    
    public abstract int indexOf(final int p0);
}
