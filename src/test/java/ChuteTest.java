import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 4 (scene 3): a chute beside the two ball tracks, with its hint. A shot fired into the chute's entrance rides
 * it, leaves its far end in the direction of its last leg, and the pop it makes pays the chute's 100.
 */
public class ChuteTest {
  @Test
  public void aShotRidesTheChuteOutOfItsFarEndAndItsPopPaysTheChuteBonus() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.waitState(22, 20000);
    // Marks slots 1 to 3 won, so level 4 opens.
    for (int i = 1; i <= 3; i++) SaveGame.slots[i].status = 1;
    Phone.key(Phone.FIRE);
    Phone.toLevelSelect();
    Phone.key(Phone.FIRE); // level 4, the last one open
    String hints = "";
    // Plays until state 101 with GameState 5 and a next ball queued, closing each hint (57) and
    // keeping its title.
    for (long end = System.currentTimeMillis() + 20000; GameStateManager.currentState != 101 || GameState.state != 5
        || Player.queued(1) == null; Phone.sleep(20)) {
      assertTrue("the level does not play", System.currentTimeMillis() < end);
      if (GameStateManager.currentState == 57) {
        hints += ScreenManager.hintTitle + ";";
        Phone.key(Phone.FIRE);
      }
    }
    assertTrue(hints, hints.contains(Texts.chutesHintTitle + ";"));

    Track chute = null;
    // Track slots 0 to 4; type 31 marks a chute.
    for (int i = 0; i < 5; i++)
      if (SceneLoader.tracks[i].loaded && SceneLoader.tracks[i].type == 31) chute = SceneLoader.tracks[i];
    assertNotNull("the scene has a chute", chute);
    TrackNode last = chute.nodes[chute.nodeCount - 1], before = chute.nodes[chute.nodeCount - 2];
    // Node coordinates are sixteenths, hence /16.0. out is the heading of the chute's last leg, in
    // radians.
    double endX = last.x / 16.0, endY = last.y / 16.0, out = Math.atan2(last.y - before.y, last.x - before.x);
    // Aims at the midpoint of the entrance's two ends. Both sides of atan2 are in the same fixed
    // point, so no scaling is needed.
    double entrance = Math.toDegrees(Math.atan2((chute.entranceA.posY + chute.entranceB.posY) / 2 - Cannon.centerY,
        (chute.entranceA.posX + chute.entranceB.posX) / 2 - Cannon.centerX));

    // fire into the chute whenever the ball its exit points at has the loaded or the next colour, until a shot pops
    GameObject shot = null;
    int score = 0;
    // Repeats shots until one ends in state 11, the pop that the score check expects.
    for (long end = System.currentTimeMillis() + 90000; shot == null || shot.state != 11; Phone.sleep(20)) {
      assertTrue("no pop by a shot from the chute", System.currentTimeMillis() < end);
      Player.againIfLost(); // lost before a shot from the chute popped
      assertEquals("the level plays", 101, GameStateManager.currentState);
      Player.aim(entrance);
      ListNode hit = Player.hitFrom(endX, endY, out);
      // Needs a next ball to swap to and a ball on the exit's line.
      if (Player.queued(1) == null || hit == null) continue;
      if (hit.item.color != Player.queued(0).color && hit.item.color != Player.queued(1).color) {
        Player.discard();
        continue;
      }
      // UP swaps in the next ball when only that one matches.
      if (hit.item.color != Player.queued(0).color) Player.tap(Phone.UP, 20);
      shot = Player.queued(0);
      score = ScoreHud.getScore();
      Player.fire(); // until it leaves the flight
      assertEquals("the shot rides the chute", 9, shot.state);
      assertEquals(1, shot.chuteCount);
      for (long t = System.currentTimeMillis() + 5000; shot.state == 9 && System.currentTimeMillis() < t; )
        Phone.sleep(2);
      assertEquals("out of the chute, the shot flies", 8, shot.state);
      // The shot is in 1/1024 units and the node ends in 1/16. Both are scaled to pixels before
      // they are compared.
      double dx = shot.x / 1024.0 - endX, dy = shot.y / 1024.0 - endY;
      // The sideways offset from the exit line must be within 1. The next check stops the shot
      // from sitting more than 1 behind the end.
      assertEquals("from the far end", 0, dy * Math.cos(out) - dx * Math.sin(out), 1);
      assertTrue("on, not back", dx * Math.cos(out) + dy * Math.sin(out) > -1);
      // The heading is in 1/1024 degree and must lie within 1 degree of the last leg.
      assertEquals("in the end's direction", 0, Player.turn(shot.heading / 1024.0 - Math.toDegrees(out)), 1);
      for (long t = System.currentTimeMillis() + 5000; shot.state != 11 && shot.state != 16 && shot.state != -1;
          Phone.sleep(2))
        assertTrue("the shot lands or leaves the screen", System.currentTimeMillis() < t);
    }
    // A pop of three pays at least 50 and the chute adds 100, hence at least 150.
    assertTrue("a pop of 3 or more pays 50, 60, ... and the chute's 100: " + (ScoreHud.getScore() - score),
        ScoreHud.getScore() - score >= 150);
    boolean shown = false;
    // Searches all 32 score popups for an active one labelled with the chute text and +100.
    for (int i = 0; i < 32; i++) {
      ScorePopup p = ScorePopups.getActor(i);
      shown |= p.entity.active && new String(p.label, 0, p.labelLength).equals(new String(Texts.chuteChars))
          && new String(p.valueText, 0, p.valueLength).equals("+100");
    }
    assertTrue("the pop shows the chute's +100", shown);
  }
}
