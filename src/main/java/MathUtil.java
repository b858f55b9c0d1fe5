/*
 * Helpers: a time-seeded shared Random, a bounded random int, a masked binary search, and a sleep
 * that ignores interrupts.
 */
import java.util.Random;

public class MathUtil
{
  public static Random random = new Random(System.currentTimeMillis());

  public static int randomRange(int low, int high)
  {
    // The result lies in [low, high); high == low divides by zero.
    return low + Math.abs(random.nextInt() % (high - low));
  }

  /**
   * The table must be sorted by masked value. A negative mask means all bits and a negative high
   * means the last index; returns the index found, or -1.
   */
  public static int searchMasked(int[] table, int key, int mask, int high)
  {
    int mid = 0;
    int val;
    int low = 0;
    if (mask < 0)
      mask = -1;
    if (high < 0)
      high = table.length - 1;
    key &= mask;
    while (low <= high)
    {
      mid = low + high >> 1;
      val = table[mid] & mask;
      if (val == key)
      {
        return mid;
      }
      if (key < val)
      {
        high = mid - 1;
      }
      else if (key > val)
      {
        low = mid + 1;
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
