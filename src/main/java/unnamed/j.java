/*
 * Exception type that `LookupTask` catches and ignores without any alert.
 */
package unnamed;

public class j extends Exception
{
}
