import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The one-time hints: the chapter's intro (59) and the level hints (57), remembered in the saved game. */
public class HintsTest {
  @Test
  public void hintsShowOnceAndTheirFlagsAreSavedWithTheTargetStageTimeUp() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.skipTitle();
    SaveGame.slots[1].status = SaveGame.slots[2].status = 1; // levels 1 and 2 won
    Phone.choose("Play");
    Phone.toLevelSelect();
    Phone.key(Phone.FIRE); // the target stage, level 3
    String hints = "";
    // Plays until the result screen (53) without shooting, so the time runs out. It closes each
    // hint and records its title.
    for (long end = System.currentTimeMillis() + 40000; GameStateManager.currentState != 53; Phone.sleep(20)) {
      assertTrue("no result after " + hints, System.currentTimeMillis() < end);
      if (GameStateManager.currentState == 57) {
        hints += ScreenManager.hintTitle + ";";
        char[][] lines = (char[][]) Phone.field("lines"); // the wrapped text: chars, and each line's start, length and width
        // Each line's stored width must equal what the font measures from its start and length.
        for (int i = 0; i < lines[1].length; i++)
          assertEquals("width of line " + i, BitmapFont.measureChars(lines[0], lines[1][i], lines[2][i]), lines[3][i]);
        Phone.key(Phone.FIRE);
      }
    }
    while (GameState.state != 9)
      Phone.sleep(20); // saved
    assertTrue(hints, hints.startsWith(Texts.welcomeHintTitle + ";") && hints.endsWith(Texts.targetLevelHintTitle + ";")); // Welcome .. Target Level
    assertEquals(1, SaveGame.slots[2].status); // time up: played, not perfect
    SaveGame.slots = null;
    SaveGame.initialize(); // as the game loads its saved record on the next start
    assertTrue(SaveGame.worldPopupShown[0] && SaveGame.welcomeHintShown && SaveGame.targetLevelHintShown);

    Phone.key(Phone.FIRE);
    Phone.waitState(48, 5000);
    Phone.key(Phone.LEFT);
    assertEquals(2, Panel.slotIndex);
    Phone.key(Phone.FIRE);
    Phone.waitState(101, 10000);
    // Waits for play state 6. Three more frames must show no hint, because the flag was saved.
    for (long end = System.currentTimeMillis() + 10000; GameState.state != 6 && System.currentTimeMillis() < end; )
      Phone.sleep(20);
    Phone.frames(3);
    assertEquals(6, GameState.state);
    assertEquals(101, GameStateManager.currentState); // no hint the second time

    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(32, 2000);
    Phone.choose("Main Menu");
    Phone.waitState(33, 2000);
    Phone.choose("Yes");
    Phone.waitState(22, 10000);
    Phone.choose("Play");
    Phone.waitState(42, 5000);
    Phone.key(Phone.FIRE);
    // Entering the chapter again must skip its intro (59) on the way to the level select.
    assertFalse(Phone.trace(48, 5000).contains(" 59"));
  }
}
