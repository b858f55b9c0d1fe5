import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** The target stage (level 3 of a chapter: no ball track, GameState 6) played to its end by hitting every target. */
public class TargetStageTest {
  @Test
  public void hittingTargetsScoresAndClearingThemAllEndsTheStage() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.skipTitle();
    SaveGame.slots[1].status = SaveGame.slots[2].status = 1; // levels 1 and 2 won
    Phone.choose("Play");
    Phone.toLevelSelect();
    assertEquals(2, Panel.slotIndex);
    Phone.key(Phone.FIRE);
    // Waits for state 6 with no hint text showing while the level plays.
    for (long end = System.currentTimeMillis() + 20000; GameState.state != 6 || ScreenManager.hintText != null
        || GameStateManager.currentState != 101; Phone.sleep(20)) {
      assertTrue(System.currentTimeMillis() < end);
      if (GameStateManager.currentState == 57)
        Phone.key(Phone.FIRE); // the hints
    }

    int score = 0;
    for (int i = 0; i < 16; i++) {
      BonusWheel target = SceneLoader.wheels[i];
      if (!target.isActive() || target.getState() < 2) // 2, 3: a target; 0: the cannon
        continue;
      aim(target.getPos());
      // At most 30 shots per target, so one that never goes inactive cannot hang the test.
      for (int shots = 0; target.isActive() && shots < 30; shots++) {
        assertEquals(101, GameStateManager.currentState);
        Player.fire();
      }
      // Every target must raise the score by at least 300 over the last one.
      assertTrue(ScoreHud.getScore() >= score + 300); // each target pays 300 to 500
      score = ScoreHud.getScore();
    }
    Phone.waitState(52, 5000);
    while (GameState.state != 9)
      Phone.sleep(20); // saved
    assertEquals(2, SaveGame.slots[2].status);
    SaveGame.slots = null;
    SaveGame.initialize(); // as the game loads its saved record on the next start
    assertEquals(2, SaveGame.slots[2].status);
    assertEquals(score, SaveGame.slots[2].bestScore);
    // Status 1 on slot 3 means the next level is open.
    assertEquals(1, SaveGame.slots[3].status);
  }

  /** Turns the cannon towards the point, a frame's turn a key tap. */
  static void aim(Position at) throws Exception {
    Field angle = Cannon.class.getDeclaredField("currentAngle");
    angle.setAccessible(true);
    double want = Math.toDegrees(Math.atan2(at.posY - Cannon.centerY, at.posX - Cannon.centerX));
    for (int i = 0; i < 40; i++) {
      // Same wrap as Player.turn, with currentAngle in 1/1024 degree.
      double off = ((want - angle.getInt(null) / 1024.0) % 360 + 540) % 360 - 180;
      if (Math.abs(off) < 6)
        return;
      // One key press per step, capped at 40.
      Phone.key(off < 0 ? Phone.LEFT : Phone.RIGHT);
    }
  }
}
