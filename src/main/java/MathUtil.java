import java.util.Random;

public class MathUtil
{
  public static Random random = new Random(System.currentTimeMillis());

  public static int randomRange(int low, int high)
  {
    return low + Math.abs(random.nextInt() % (high - low));
  }

  public static int searchMasked(int[] table, int key, int mask, int count)
  {
    int pos = 0;
    int val;
    int start = 0;
    if (mask < 0)
      mask = -1;
    if (count < 0)
      count = table.length - 1;
    key &= mask;
    while (start <= count)
    {
      pos = start + count >> 1;
      val = table[pos] & mask;
      if (val == key)
      {
        return pos;
      }
      if (key < val)
      {
        count = pos - 1;
      }
      else if (key > val)
      {
        start = pos + 1;
      }
    }
    return -1;
  }

  public static void sleep(long durationMs)
  {
    try
    {
      Thread.sleep(durationMs);
    }
    catch (InterruptedException e)
    {
    }
  }
}
