import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Power-up balls in level 1: a ball marked as MarkTimer marks it (EntityManager.setMark, phase 1) and popped by a
 * shot starts the power of its kind.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PowerUpTest {
  /**
   * Set as a side effect of target(); test a reads the chain it aimed at.
   */
  static Track track;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.waitState(22, 20000);
    Player.startLevel();
  }

  @Test
  public void a_poppedMarksStartTheirPowersAndTheChainBacksUpThenRollsOn() throws Exception {
    popMarked(4, 6); // reverse and faster shots
    assertEquals("the chain backs up", 2, MotionModes.getMode(track));
    assertEquals("faster shots", 1, CannonPhase.phase);
    assertTrue(GameWorld.isTrackPowerActive());
    // The chain must first move back under the reverse, then move forward after it ends.
    int at = track.progress;
    Phone.waitUntil("the chain does not back up", 3000, () -> track.progress < at);
    Phone.waitUntil("the reverse does not end", 10000, () -> MotionModes.getMode(track) == 0 && !GameWorld.isTrackPowerActive());
    int back = track.progress;
    Phone.waitUntil("the chain does not roll on", 10000, () -> track.progress > back);
    Phone.waitUntil("the faster shots do not end", 20000, () -> CannonPhase.phase == 0);
  }

  @Test
  public void b_aBombShotLoadsAndItsBlastPopsTheBallsItReaches() throws Exception {
    for (int tries = 0; ; tries++) {
      // A bomb that flies off the chain is retried, at most three times.
      assertTrue("three bombs missed the chain", tries < 3);
      popMarked(0, -1);
      // The loaded ball marked 0 is the bomb.
      Phone.waitUntil("no bomb in the cannon", 3000, () -> Player.queued(0) != null && Player.queued(0).mark == 0);
      assertEquals(0, CannonPhase.phase);
      GameObject bomb = Player.queued(0);
      // An array, so the lambda can hand the ball out.
      ListNode[] c = new ListNode[1];
      Phone.waitUntil("no ball for the bomb", 20000, () -> (c[0] = target(-1)) != null);
      Player.aim(Player.headingTo(c[0].item));
      Player.fire();
      if (bomb.state != 10) // it missed the chain and flew off
        continue;
      java.util.Set<GameObject> killed = new java.util.HashSet<>();
      // until the blast has ended and the balls it reached, which pop for a while after, are gone
      for (long end = System.currentTimeMillis() + 5000, popping = 1; (bomb.state == 10 || popping > 0) && System.currentTimeMillis() < end; Phone.sleep(10)) {
        popping = 0;
        for (int t = 0; t < 5; t++)
          for (ListNode n = SceneLoader.tracks[t].balls.next; SceneLoader.tracks[t].loaded && n != SceneLoader.tracks[t].balls; n = n.next)
            if (n.item.state == 12) {
              // A set, so a ball seen popping in several passes counts once.
              killed.add(n.item);
              popping++;
            }
      }
      assertTrue("the blast pops the balls it reaches: " + killed.size(), killed.size() >= 2);
      return;
    }
  }

  /**
   * A ball in sight, of the colour with a neighbour of its colour, or of any colour (-1) between two balls close
   * enough for a bomb's blast to reach them.
   */
  static ListNode target(int colour) {
    for (int t = 0; t < 5; t++)
      for (ListNode c = SceneLoader.tracks[t].balls.next; SceneLoader.tracks[t].loaded && c != SceneLoader.tracks[t].balls; c = c.next)
        if (c.item.state == 16 && (colour == -1 ? close(c, c.next) && close(c, c.prev) : partner(c) != null && c.item.color == colour)
            && Player.firstHit(Player.headingTo(c.item)) == c) {
          track = SceneLoader.tracks[t];
          return c;
        }
    return null;
  }

  /** The neighbour of the ball's colour that pops with it: on the track, with no gap between them; or null. */
  static GameObject partner(ListNode c) {
    GameObject next = c.next.item, prev = c.prev.item;
    if (next != null && next.state == 16 && next.afterGap != 1 && next.color == c.item.color) return next;
    // A gap flag marks a gap before its own ball, so the next ball's flag is checked for next and
    // this ball's flag for prev.
    return prev != null && prev.state == 16 && c.item.afterGap != 1 && prev.color == c.item.color ? prev : null;
  }

  static boolean close(ListNode a, ListNode b) {
    // Within two ball diameters, shifted into fixed point: (2 * diameter) << 10.
    return b.item != null && b.item.state == 16 && Math.hypot(a.item.x - b.item.x, a.item.y - b.item.y) < 2 * Assets.ballDiameter << 10;
  }

  /**
   * Loads a plain ball of a colour that pops a ball in sight (swapping or discarding shots, which score nothing, so that
   * the level goes on), marks the ball the cannon then aims at and its neighbour of that colour with the kinds, and
   * shoots it.
   */
  static void popMarked(int kind, int neighbourKind) throws Exception {
    for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
      Player.againIfLost(); // the chain reached the hole while no mark popped
      if (Player.queued(1) == null || StageController.isHeld()) { // a random mark is due: it could join the pop
        Phone.sleep(20);
        continue;
      }
      // A loaded ball that already carries a mark is not used as a plain shot.
      ListNode c = Player.queued(0).mark != -1 ? null : target(Player.queued(0).color);
      if (c == null) {
        // If the next colour has a target, swap to it; otherwise shoot the loaded ball away.
        if (target(Player.queued(1).color) != null) Player.tap(Phone.UP, 20);
        else Player.discard();
        continue;
      }
      Player.aim(Player.headingTo(c.item));
      // Aiming is only within 6 degrees, so the ball the cannon really hits is checked again.
      ListNode hit = Player.firstHit(Player.angle());
      if (hit == null || hit.item.color != Player.queued(0).color || partner(hit) == null)
        continue;
      GameObject ball = hit.item, other = partner(hit);
      for (int t = 0; t < 5; t++) // the marks the game gave at random start no power in this test
        for (ListNode n = SceneLoader.tracks[t].balls.next; SceneLoader.tracks[t].loaded && n != SceneLoader.tracks[t].balls; n = n.next)
          if (n.item.mark != -1) mark(n.item, -1);
      mark(ball, kind);
      mark(other, neighbourKind);
      Player.fire();
      // State 11 is popped; waits at most 5 s.
      for (long popped = System.currentTimeMillis() + 5000; ball.state != 11 && System.currentTimeMillis() < popped; )
        Phone.sleep(10);
      synchronized (GameMain.midlet) { // the frame of the pop has ended
      }
      if (ball.state == 11) return;
      // The marks are cleared after a miss, so they cannot pop and start a power later.
      mark(ball, -1);
      mark(other, -1);
    }
    throw new AssertionError("no marked ball popped");
  }

  static void mark(GameObject ball, int kind) {
    EntityManager.setMark(ball, 7, kind);
    // Clearing (-1) sets phase 0; any kind sets phase 1.
    MarkTimer.setPhase(ball, kind == -1 ? 0 : 1);
  }
}
