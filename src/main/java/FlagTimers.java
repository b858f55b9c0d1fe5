/**
 * Five countdown timers, each either one-shot or repeating.
 * Slots are indexed 0..4.
 */
public class FlagTimers {
  private static boolean[] active = new boolean[5];
  private static int[] timers  = new int[5];
  private static int[] reloads = new int[5];

  public static boolean isActive(int i) {
    return active[i];
  }

  public static void start(int i, int ms) {
    reloads[i] = 0;
    timers[i]  = ms;
    active[i]  = true;
  }

  /**
   * Same as `start` but on expiry, the timer auto-reloads instead of
   * deactivating.
   */
  public static void startWithReload(int i, int reloadMs) {
    start(i, reloadMs);
    reloads[i] = reloadMs;
  }

  /**
   * Advance a slot by delta ms.  Returns true when the slot expired
   * during this call (it is then either deactivated or reloaded,
   * depending on whether it was started with `start()` or
   * `startWithReload()`).
   */
  public static boolean tick(int i, int delta) {
    boolean expired = false;
    if (active[i]) {
      timers[i] -= delta;
      if (timers[i] <= 0) {
        if (reloads[i] > 0) {
          timers[i] += reloads[i];
        } else {
          active[i] = false;
        }
        expired = true;
      }
    }
    return expired;
  }
}
