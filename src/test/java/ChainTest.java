import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Level 1's chain rolls from the spawner toward the hole; a shot joins it; three of a colour pop and score. */
public class ChainTest {
  @Test
  public void ballsRollShotsJoinAndThreeOfAColourPop() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.waitState(22, 20000);
    Player.startLevel();
    Track track = SceneLoader.tracks[0];
    byte[] colours = GameWorld.waveDefs[0].colors;
    // last starts at MAX_VALUE so the first ball passes. Distances must never increase from the
    // head to the tail.
    int head = track.progress, last = Integer.MAX_VALUE;
    // balls is a circular list with a sentinel whose item is null. Walking from it back to itself
    // visits every ball, head first.
    for (ListNode c = track.balls.next; c != track.balls; c = c.next) {
      int at = TrackMotion.nodeDistance(c.item.segment, track) + c.item.segmentOffset;
      assertTrue("head first, in track order", at <= last);
      boolean stage = false;
      for (int i = 0; i < colours.length; i++) stage |= c.item.color == colours[i];
      assertTrue("a colour of the stage: " + c.item.color, stage);
      last = at;
    }
    Phone.waitUntil("the chain rolls on toward the hole", 10000, () -> track.progress > head);

    // a shot of a colour that matches neither the ball it hits nor that ball's neighbours joins the chain
    GameObject shot = null;
    // Tries up to 20 loaded balls; one that fits no target is discarded and the next is tried.
    for (int i = 0; i < 20 && shot == null; i++) {
      int colour = Player.queued(0).color;
      for (ListNode c = track.balls.next; c != track.balls && shot == null; c = c.next)
        if (c.item.state == 16 && Player.firstHit(Player.headingTo(c.item)) == c && c.item.color != colour
            && (c.prev.item == null || c.prev.item.color != colour) && (c.next.item == null || c.next.item.color != colour)) {
          Player.aim(Player.headingTo(c.item));
          // Fires only if the line from the cannon centre, in pixel units, hits the chosen ball
          // first.
          if (Player.hitFrom(Cannon.centerX / 1024.0, Cannon.centerY / 1024.0, Math.toRadians(Player.angle())) == c)
            shot = Player.fire();
        }
      if (shot == null) Player.discard();
    }
    final GameObject joining = shot;
    Phone.waitUntil("the shot joined the chain", 10000, () -> {
      boolean joined = false;
      for (ListNode c = track.balls.next; c != track.balls; c = c.next) joined |= c.item == joining;
      return joined;
    });

    // a shot next to two balls of its colour pops the three, and scores 50 (more with bonuses)
    int score = ScoreHud.getScore();
    // Keeps shooting for up to 30 s. After each shot it waits up to 2 s (40 × 50 ms) for the score
    // to rise by 50.
    for (long end = System.currentTimeMillis() + 30000; ScoreHud.getScore() < score + 50 && System.currentTimeMillis() < end; )
      if (Player.shoot(true) == null) Player.discard();
      else for (int i = 0; i < 40 && ScoreHud.getScore() < score + 50; i++) Phone.sleep(50);
    assertTrue("popping scores", ScoreHud.getScore() >= score + 50);

    // the chain's peak (how near the head is to the hole) counts up by range of the stage's pattern, the last one too
    assertEquals(1, StageController.findDangerLevel(600));
    assertEquals(7, StageController.findDangerLevel(1000));

    // a ball that settles behind the chain's last ball (as a shot that hits it from behind) has no ball behind it
    GameObject tail;
    // Done under the MIDlet's lock, so the change lands between frames and never mid-frame.
    synchronized (GameMain.midlet) {
      tail = track.balls.prev.item;
      BallStates.changeState(tail, 5);
      tail.timer = 0;
    }
    Phone.waitUntil("the ball settles", 5000, () -> tail.state != 5);
    // Runs three more frames with the settled tail, so the frames after it are exercised.
    Phone.frames(3);
  }
}
