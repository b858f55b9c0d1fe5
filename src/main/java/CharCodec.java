import java.io.IOException;
import java.io.InputStream;

/** Number and time formatting into char[] buffers, and small stream helpers. */
public class CharCodec {

  /** Writes v as decimal digits from index 0; returns the length. */
  public static int writeNumber(char[] buf, int v) {
    return putNumber(buf, 0, v, 1);
  }

  public static int formatNumber(char[] buf, int v) {
    return writeNumber(buf, v);
  }

  /** Writes a time in fixed-point seconds (Q10) as m:ss from index 0; returns the length. */
  public static int formatTime(char[] buf, int t) {
    // Negative times show as 0:00. For example, 65.0 s (66560) writes "1:05" and returns 4.
    int seconds = FixedMath.toInt(Math.max(t, 0));
    int len = putNumber(buf, 0, seconds / 60, 1);
    buf[len++] = ':';
    return putNumber(buf, len, seconds % 60, 2);
  }

  public static int writeCounter(char[] buf, int t) {
    return formatTime(buf, t);
  }

  /** Writes v (at least minDigits digits) at pos; returns the position after it. */
  private static int putNumber(char[] buf, int pos, int v, int minDigits) {
    int end = pos;
    if (v < 0) {
      buf[end++] = '-';
      v = -v;
    }
    // Counting the digits first lets them be written right to left into their final slots.
    // minDigits pads with zeros.
    int digits = 1;
    for (int rest = v / 10; rest > 0; rest /= 10) {
      digits++;
    }
    digits = Math.max(digits, minDigits);
    end += digits;
    for (int i = end - 1; i >= end - digits; i--) {
      buf[i] = (char)('0' + v % 10);
      v /= 10;
    }
    return end;
  }

  public static void close(InputStream in) {
    if (in != null) {
      try {
        // Any IOException from close is ignored.
        in.close();
      } catch (IOException e) {
      }
    }
  }

  public static void closeQuietly(InputStream in) {
    close(in);
  }

  /** Debug dump of a node list (silent in release builds). */
  public static void debugList(String name, ParticleNode list) {
  }
}
