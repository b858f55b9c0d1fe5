import java.lang.reflect.Field;

/** Test helper: a player that aims the cannon with its keys at the balls on the tracks, and fires. */
class Player {
  static int misses;

  /** From the main menu into the first world's level under the level-select cursor, until the balls roll. */
  static void startLevel() {
    Phone.key(Phone.FIRE);
    Phone.toLevelSelect();
    Phone.key(Phone.FIRE);
    waitPlay();
  }

  /** When the level is lost (the chain in the hole), plays it again from the dialog that follows. */
  static void againIfLost() {
    if (GameState.state != 12) return;
    Phone.waitState(33, 20000);
    Phone.choose(Texts.yesText);
    waitPlay();
  }

  /** Waits until the level plays (closing its hint) and the cannon holds two balls. */
  static void waitPlay() {
    for (long end = System.currentTimeMillis() + 15000; GameStateManager.currentState != 101 || GameState.state != 5
        || queued(1) == null; Phone.sleep(20)) {
      if (System.currentTimeMillis() > end) throw new AssertionError("the level does not play");
      // State 57 is the hint; FIRE closes it so the level can start.
      if (GameStateManager.currentState == 57) Phone.key(Phone.FIRE);
    }
  }

  /** The cannon's heading in degrees, 0 = right, 90 = down (Cannon keeps it private). */
  static double angle() throws Exception {
    Field f = Cannon.class.getDeclaredField("currentAngle");
    f.setAccessible(true);
    // currentAngle counts 1/1024 degree, e.g. 92160 / 1024 = 90 degrees, down.
    return f.getInt(null) / 1024.0;
  }

  static double turn(double d) {
    // Wraps a degree difference into -180..180, e.g. turn(350) = (350 + 540) % 360 - 180 = -10.
    // The +540 keeps the remainder positive, since Java's % keeps the sign of a negative d.
    return (d % 360 + 540) % 360 - 180;
  }

  /** Presses and releases a key while the level plays, held for the time and until the game has taken it. */
  static void tap(int key, int holdMs) {
    if (GameStateManager.currentState == 101) Phone.press(key, holdMs);
  }

  /** The loaded ball (0) or one after it in the cannon, or null. */
  static GameObject queued(int i) {
    ListNode n = LoadedBalls.getListHead().next;
    while (i-- > 0 && n.item != null) n = n.next;
    return n.item;
  }

  /** Turns the cannon to the heading (degrees) within 6 degrees. */
  static void aim(double a) throws Exception {
    // At most 30 taps, so a cannon that never gets within 6 degrees cannot hang the test.
    for (int i = 0; i < 30 && Math.abs(turn(a - angle())) >= 6; i++) {
      double d = turn(a - angle());
      // Beyond 30 degrees the hold grows with the distance, e.g. 130 degrees holds (130 - 15) *
      // 1000 / 115 = 1000 ms and 45 degrees holds 260 ms. Closer in, it taps for 20 ms.
      tap(d > 0 ? Phone.RIGHT : Phone.LEFT, Math.abs(d) > 30 ? (int) ((Math.abs(d) - 15) * 1000 / 115) : 20);
    }
  }

  static double headingTo(GameObject ball) {
    return Math.toDegrees(Math.atan2(ball.y - Cannon.centerY, ball.x - Cannon.centerX));
  }

  /** The ball a shot at the heading hits first. */
  static ListNode firstHit(double a) {
    double dx = Math.cos(Math.toRadians(a)), dy = Math.sin(Math.toRadians(a)), best = 1e9;
    ListNode hit = null;
    for (int t = 0; t < 5; t++) {
      Track track = SceneLoader.tracks[t];
      for (ListNode c = track.balls.next; track.loaded && c != track.balls; c = c.next) {
        // Positions are fixed point (x1024). p is the distance along the heading, and the cross
        // product is the distance off the line.
        double bx = (c.item.x - Cannon.centerX) / 1024.0, by = (c.item.y - Cannon.centerY) / 1024.0, p = bx * dx + by * dy;
        // Only balls ahead, within 9 of the line and below y 16 count; the nearest along the line
        // wins.
        if (p > 0 && p < best && Math.abs(bx * dy - by * dx) < 9 && c.item.y > 16 << 10) {
          best = p;
          hit = c;
        }
      }
    }
    return hit;
  }

  /** Whether the ball has a neighbour of its colour. */
  static boolean pair(ListNode n) {
    return n.next.item != null && n.next.item.state == 16 && n.next.item.color == n.item.color
        || n.prev.item != null && n.prev.item.state == 16 && n.prev.item.color == n.item.color;
  }

  /**
   * Aims at a ball in sight where the loaded or the next colour makes 3 of a colour (nearest the hole first), or else 2
   * (unless popOnly, and while a pair is in sight only every third time); swaps the colours with UP if need be, fires
   * and returns the shot; null if there is no such ball.
   */
  static GameObject shoot(boolean popOnly) throws Exception {
    GameObject loaded = queued(0), next = queued(1), pick = null;
    if (next == null) return null;
    double best = -1e9, bestA = 0;
    boolean pairs = false;
    for (int t = 0; t < 5; t++) {
      Track track = SceneLoader.tracks[t];
      int i = 0;
      for (ListNode c = track.balls.next; track.loaded && c != track.balls; c = c.next, i++) {
        // A pair adds 1000, so any pair beats any single. An early index adds up to 120 and each
        // degree of turning costs half a point, e.g. a pair at index 5, 40 degrees off: 1000 + 100
        // - 20 = 1080.
        double a = headingTo(c.item), v = (pair(c) ? 1000 : 0) + Math.max(0, 30 - i) * 4 - Math.abs(turn(a - angle())) / 2;
        GameObject shot = c.item.color == loaded.color ? loaded : c.item.color == next.color ? next : null;
        // Balls not in state 16, or hidden behind a nearer ball, are skipped.
        if (c.item.state != 16 || firstHit(a) != c) continue;
        pairs |= pair(c);
        if (shot != null && v > best) {
          best = v;
          bestA = a;
          pick = shot;
        }
      }
    }
    // best < 500 means no pair was found. Misses stays static across calls, so with pairs in sight
    // only every third single shot goes.
    if (pick == null || best < 500 && (popOnly || pairs && ++misses % 3 != 0)) return null;
    // UP swaps the loaded and next balls so the picked colour is fired.
    if (pick != loaded) tap(Phone.UP, 20);
    aim(bestA);
    return fire();
  }

  /** Fires the loaded ball (pressing FIRE again while it is not ready to leave) and waits until it has landed. */
  static GameObject fire() {
    GameObject shot = queued(0);
    // State 7 is not ready to leave, so FIRE is pressed again up to 10 times. State 8 is waited
    // out for at most 10 s.
    for (int i = 0; i < 10 && shot != null && shot.state == 7; i++) tap(Phone.FIRE, 20);
    for (long end = System.currentTimeMillis() + 10000; shot != null && shot.state == 8 && System.currentTimeMillis() < end; )
      Phone.sleep(20);
    return shot;
  }

  /** Shoots the loaded ball off the screen (flips the cannon, fires, flips back), so that other colours load. */
  static void discard() {
    tap(Phone.DOWN, 20);
    fire();
    tap(Phone.DOWN, 20);
  }

  /** Plays until the game leaves the level (won or lost) or the time is up. */
  static void play(long millis) throws Exception {
    for (long end = System.currentTimeMillis() + millis; GameStateManager.currentState == 101 && System.currentTimeMillis() < end; ) {
      // Shoots only in states 5 and 7 with two balls loaded; otherwise it polls.
      if (GameState.state != 5 && GameState.state != 7 || queued(1) == null) Phone.sleep(50);
      else if (shoot(false) == null) discard();
    }
  }

  /** The ball on a track that a shot from the point at the heading (radians) touches first, or null. */
  static ListNode hitFrom(double x, double y, double a) {
    // r is the sum of the ball and shot radii, turned from fixed point.
    double best = 1e9, r = (Assets.ballRadius + Assets.shotRadius) / 1024.0;
    ListNode hit = null;
    for (int t = 0; t < 5; t++) {
      Track track = SceneLoader.tracks[t];
      for (ListNode c = track.balls.next; track.loaded && track.type == 30 && c != track.balls; c = c.next) {
        double bx = c.item.x / 1024.0 - x, by = c.item.y / 1024.0 - y, d = bx * Math.sin(a) - by * Math.cos(a);
        // d is the distance off the line. p is where along it the two circles first touch, e.g. a
        // ball 10 straight ahead with r 2 gives p = 8.
        double p = bx * Math.cos(a) + by * Math.sin(a) - Math.sqrt(Math.max(0, r * r - d * d));
        // p > -r still takes a ball that already overlaps the start point.
        if (c.item.state == 16 && Math.abs(d) < r && p > -r && p < best) {
          best = p;
          hit = c;
        }
      }
    }
    return hit;
  }
}
