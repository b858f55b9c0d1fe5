import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Level 1 played to its end: the full score bar stops the balls, the emptied track wins the level, which the
 * save record keeps (also through a reload, as at the next start) and which opens the next level.
 */
public class WinLevelTest {
  @Test
  public void fullBarAndEmptyTrackWinTheLevelAndTheRecordKeepsIt() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.waitState(22, 20000);
    Player.startLevel();
    int target = StageController.getScoreTarget();
    final int[] seen = {-1, -1}; // the score as the bar is full (state 7), and as the level is won (state 8)
    // A separate thread polls every 2 ms, because states 7 and 8 can pass while the main thread is
    // inside Player.play.
    new Thread() {
      public void run() {
        while (seen[1] < 0) {
          if (GameState.state == 7 && seen[0] < 0) seen[0] = ScoreHud.getScore();
          if (GameState.state == 8) seen[1] = ScoreHud.getScore();
          Phone.sleep(2);
        }
      }
    }.start();
    for (long end = System.currentTimeMillis() + 100000; GameStateManager.currentState != 51 && System.currentTimeMillis() < end; ) {
      // State 33 is the dialog after a loss; yes plays the level again.
      if (GameStateManager.currentState == 33) {
        Phone.choose(Texts.yesText);
        Player.waitPlay();
      }
      Player.play(1000);
      Phone.sleep(20);
    }
    assertTrue("the bar filled: " + seen[0], seen[0] >= target);
    Phone.waitState(51, 1000);
    Track track = SceneLoader.tracks[0];
    assertTrue(track.balls.next == track.balls);
    // progress counts 1/1024 of the track, e.g. length 1000 at progress 768 leaves 250.
    double length = TrackMotion.trackLength(track), rest = length - length * track.progress / 1024;
    assertEquals("+25 every two ball widths from the head's last place to the hole",
        25 * Math.ceil(rest / (2 * Assets.ballDiameter << 10)), ScoreHud.getScore() - seen[1], 25);
    int score = ScoreHud.getScore(), time = StageController.getPlayTime();
    assertEquals("won within par", 2, SaveGame.slots[0].status);
    assertEquals(score, SaveGame.slots[0].bestScore);
    assertEquals(time, SaveGame.slots[0].bestTime);
    assertEquals("level 2 opens", 1, SaveGame.slots[1].status);
    String shown = Phone.text();
    assertTrue(shown, shown.startsWith(Texts.levelCompleteTitle + "\n") && shown.contains(Texts.scoreLabel + " " + score + "\n"));
    Phone.key(Phone.FIRE);
    Phone.waitState(48, 5000);
    assertEquals("back in level select, on level 2", 1, Panel.slotIndex);

    SaveGame.slots = null;
    SaveGame.initialize();
    assertEquals(2, SaveGame.slots[0].status);
    assertEquals(score, SaveGame.slots[0].bestScore);
    assertEquals(time, SaveGame.slots[0].bestTime);
    assertEquals(1, SaveGame.slots[1].status);

    // a chapter's last level opens the next chapter; a level won within par keeps that status
    assertFalse(SaveGame.isUnlocked(1));
    // Slot 29 is the chapter's last level.
    SaveGame.setStatus(29, 1);
    assertTrue(SaveGame.isUnlocked(1));
    // Setting status 1 must not lower a won-within-par 2.
    SaveGame.setStatus(0, 1);
    assertEquals(2, SaveGame.slots[0].status);
  }
}
