import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Balls reaching the hole end level 1; the game-over dialog retries (the level reloads) or quits. */
public class LoseLevelTest {
  @Test
  public void ballsInTheHoleEndTheLevelThenRetryOrMainMenu() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.waitState(22, 20000);
    Player.startLevel();
    lose();
    Phone.choose(Texts.yesText);
    Player.waitPlay();
    // slotIndex 0 is level 1.
    assertEquals("the level reloads", 0, Panel.slotIndex);
    assertEquals(0, ScoreHud.getScore());
    // Progress reaches 1024 at the hole; a fresh chain starts below half of that.
    assertTrue("a new chain", SceneLoader.tracks[0].progress < 512);
    lose();
    Phone.choose(Texts.noText);
    Phone.waitState(22, 10000);
  }

  /** Fires straight up, each shot pushing the chain on, until its head reaches the hole and the level ends. */
  static void lose() {
    long end = System.currentTimeMillis() + 90000; // powers of marked balls that pop on the way may hold the chain back
    while (GameState.state != 12 && System.currentTimeMillis() < end) Player.tap(Phone.FIRE, 20);
    // 1024 is the full track, so the head has reached the hole.
    assertEquals("the head in the hole", 1024, SceneLoader.tracks[0].progress);
    Phone.waitState(33, 10000);
    assertEquals(Texts.gameOverQuestion, GameStateManager.messageText);
  }
}
