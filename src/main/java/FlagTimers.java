/**
 * Five countdown timers, each either one-shot or repeating.
 * Slots are indexed 0..4.
 */
public class FlagTimers {
  /**
   * Indexed by slot 0..4; any other slot throws ArrayIndexOutOfBoundsException.
   */
  private static boolean[] active = new boolean[5];
  private static int[] timers  = new int[5];
  private static int[] reloads = new int[5];

  public static boolean isActive(int slot) {
    return active[slot];
  }

  public static void start(int slot, int ms) {
    // Clearing the reload makes a plain start one-shot, even if the slot was repeating before.
    reloads[slot] = 0;
    timers[slot]  = ms;
    active[slot]  = true;
  }

  /**
   * Same as `start` but on expiry, the timer auto-reloads instead of
   * deactivating.
   */
  public static void startWithReload(int slot, int reloadMs) {
    start(slot, reloadMs);
    // A reloadMs of 0 or less acts like start, because tick reloads only when the reload is
    // positive.
    reloads[slot] = reloadMs;
  }

  /**
   * Advance a slot by delta ms.  Returns true when the slot expired
   * during this call (it is then either deactivated or reloaded,
   * depending on whether it was started with `start()` or
   * `startWithReload()`).
   */
  public static boolean tick(int slot, int delta) {
    boolean expired = false;
    if (active[slot]) {
      timers[slot] -= delta;
      if (timers[slot] <= 0) {
        if (reloads[slot] > 0) {
          // Adding rather than assigning keeps the overshoot: reload 100, timer 5, delta 20 gives
          // -15, then 85.
          timers[slot] += reloads[slot];
        } else {
          active[slot] = false;
        }
        expired = true;
      }
    }
    return expired;
  }
}
