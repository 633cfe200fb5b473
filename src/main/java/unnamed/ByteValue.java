/*
 * Annotation carrying one byte at a position; `getType` returns 1.
 */
package unnamed;

public class ByteValue extends Annotation
{
  public byte value;
  public ByteValue(int pos, byte _value)
  {
    super(pos);
    this.value = _value;
  }
  public byte getType()
  {
    return 1;
  }
}
