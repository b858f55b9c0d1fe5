/**
 * Static slot through which code shares one Track reference.
 */
public class PaintContext
{
  public static Track track;
}
