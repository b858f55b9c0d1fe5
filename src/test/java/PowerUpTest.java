import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Power-up balls in level 1: a ball marked as StateHandler marks it (EntityManager.setValue, phase 1) and popped by a
 * shot starts the power of its kind.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PowerUpTest {
  static GameWorld2 track;

  @BeforeClass
  public static void start() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.waitState(22, 20000);
    Player.startLevel();
  }

  @Test
  public void a_poppedMarksStartTheirPowersAndTheChainBacksUpThenRollsOn() throws Exception {
    popMarked(4, 6); // reverse and faster shots
    assertEquals("the chain backs up", 2, ItemTable.getKind(track));
    assertEquals("faster shots", 1, StageController2.phase);
    assertTrue(GameWorld.isSpecialActive());
    int at = track.speedLimit;
    Phone.waitUntil("the chain does not back up", 3000, () -> track.speedLimit < at);
    Phone.waitUntil("the reverse does not end", 10000, () -> ItemTable.getKind(track) == 0 && !GameWorld.isSpecialActive());
    int back = track.speedLimit;
    Phone.waitUntil("the chain does not roll on", 10000, () -> track.speedLimit > back);
    Phone.waitUntil("the faster shots do not end", 20000, () -> StageController2.phase == 0);
  }

  @Test
  public void b_aBombShotLoadsAndItsBlastPopsTheBallsItReaches() throws Exception {
    popMarked(0, -1);
    Phone.waitUntil("no bomb in the cannon", 3000, () -> Player.queued(0) != null && Player.queued(0).height == 0);
    assertEquals(0, StageController2.phase);
    GameObject bomb = Player.queued(0);
    ListNode c = target(-1);
    Player.aim(Player.headingTo(c.item));
    for (int i = 0; i < 10 && bomb.offsetX == 7; i++)
      Player.tap(Phone.FIRE, 20);
    java.util.Set<GameObject> killed = new java.util.HashSet<>();
    for (long end = System.currentTimeMillis() + 5000; bomb.offsetX != -1 && System.currentTimeMillis() < end; Phone.sleep(10))
      for (int t = 0; t < 5; t++)
        for (ListNode n = SceneLoader.objects[t].owner.next; SceneLoader.objects[t].paused && n != SceneLoader.objects[t].owner; n = n.next)
          if (n.item.offsetX == 12) killed.add(n.item);
    assertTrue("the blast pops the balls it reaches: " + killed.size(), killed.size() >= 2);
  }

  /** A ball in sight with a neighbour of its colour, of the loaded colour (or any colour: -1). */
  static ListNode target(int colour) {
    for (int t = 0; t < 5; t++)
      for (ListNode c = SceneLoader.objects[t].owner.next; SceneLoader.objects[t].paused && c != SceneLoader.objects[t].owner; c = c.next)
        if (c.item.offsetX == 16 && (colour == -1 || Player.pair(c) && c.item.target == colour)
            && Player.firstHit(Player.headingTo(c.item)) == c) {
          track = SceneLoader.objects[t];
          return c;
        }
    return null;
  }

  /** Marks a ball that the loaded colour pops and its neighbour of that colour with the kinds, and shoots it. */
  static void popMarked(int kind, int neighbourKind) throws Exception {
    for (int i = 0; i < 60; i++) {
      ListNode c = Player.queued(0) == null ? null : target(Player.queued(0).target);
      if (c == null) {
        if (Player.queued(1) != null && Player.shoot(false) == null) Player.discard();
        continue;
      }
      GameObject ball = c.item, other = c.next.item != null && c.next.item.target == ball.target ? c.next.item : c.prev.item;
      mark(ball, kind);
      mark(other, neighbourKind);
      Player.aim(Player.headingTo(ball));
      Player.fire();
      for (long end = System.currentTimeMillis() + 3000; ball.offsetX != 11 && System.currentTimeMillis() < end; )
        Phone.sleep(10);
      synchronized (GameMain.midlet) { // the frame of the pop has ended
      }
      if (ball.offsetX == 11) return;
      mark(ball, -1);
      mark(other, -1);
    }
    throw new AssertionError("no marked ball popped");
  }

  static void mark(GameObject ball, int kind) {
    EntityManager.setValue(ball, 7, kind);
    StateHandler.setPhase(ball, kind == -1 ? 0 : 1);
  }
}
