/*
 * Plays into level 1 with sound off, pauses it with the right soft key and walks the pause menu:
 * Help and back, Settings that toggles sound and offers no reset, Resume, and Main Menu. The play
 * time taken on pausing must not move while the menus are open and must grow again after Resume.
 * Main Menu asks first; No returns to the pause menu, Yes leads to the main menu (22).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The pause menu (state 32) that the pause key opens during play. */
public class PauseTest {
  @Test
  public void pauseKeyStopsPlayAndOffersResumeHelpSettingsAndConfirmedExit() throws Exception {
    Phone.start("Glu-Locale: en\n");
    Phone.waitState(33, 10000);
    Phone.key(Phone.FIRE); // no sound
    Phone.skipTitle();
    Phone.choose("Play");
    Phone.toLevelSelect();
    Phone.key(Phone.FIRE);
    Phone.waitState(57, 10000); // the first hint
    Phone.key(Phone.FIRE);
    // Waits for GameState 5, the same state the level must be back in after Resume.
    while (GameState.state != 5)
      Phone.sleep(20);

    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(32, 2000);
    assertEquals("Paused\nResume\nHelp\nSettings\nMain Menu", Phone.text());
    // Taken once paused; Help and Settings must leave it unchanged.
    int time = StageController.getPlayTime();
    Phone.choose("Help");
    Phone.waitState(28, 2000);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(32, 2000);
    Phone.choose("Settings");
    Phone.waitState(27, 2000);
    assertTrue(Phone.text().startsWith("Settings\nSound Off"));
    assertFalse(Phone.text().contains(Texts.resetGameLabel)); // no progress reset during a level
    Phone.key(Phone.FIRE);
    assertTrue(SoundPlayer.soundEnabled);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(32, 2000);
    assertEquals(time, StageController.getPlayTime()); // the level stood still
    Phone.choose("Resume");
    Phone.waitState(101, 2000);
    Phone.waitUntil("the level goes on", 10000, () -> StageController.getPlayTime() > time);
    assertEquals(5, GameState.state);

    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(32, 2000);
    Phone.choose("Main Menu");
    Phone.waitState(33, 2000);
    assertEquals("Leave this level?\nNo\nYes", Phone.text());
    // FIRE picks No, the first choice, so the level stays paused.
    Phone.key(Phone.FIRE);
    Phone.waitState(32, 2000);
    Phone.choose("Main Menu");
    Phone.waitState(33, 2000);
    Phone.choose("Yes");
    Phone.waitState(22, 10000);
  }
}
