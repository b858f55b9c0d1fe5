/*
 * Runs the main menu's entries one by one on a single started phone, so settings, saved slots and
 * storage carry over from one case to the next. The case names fix the order: first the back key
 * and the inert cheat key, then the Play and Survival level selects, More Games, Settings with its
 * reset, Help, and About. Quit comes last because it ends the MIDlet. Each case returns to the
 * main menu (22) so the next one can start from there.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** What the main menu does, on one phone: each case starts and ends on the main menu (22), quitting comes last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
  /**
   * Runs once for the whole class; the upsell lines give the More Games entry its URL.
   */
  @BeforeClass
  public static void start() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-Upsell-Enabled: true\nGlu-Upsell-URL: http://localhost:9/more\n");
    Phone.waitState(33, 10000);
    Phone.key(Phone.FIRE); // no sound
    Phone.skipTitle();
  }

  @Test
  public void a_backOnTheMainMenuAsksToQuitAndCheatKeysDoNothing() throws Exception {
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(33, 2000);
    assertEquals("Quit the game?\nNo\nYes", Phone.text());
    Phone.key(Phone.FIRE);
    Phone.waitState(22, 5000);
    // Without Glu-Cheats-Enable the unlock key leaves level 2's slot unwon.
    Phone.key('#');
    assertEquals(0, SaveGame.slots[1].status);
  }

  @Test
  public void b_playOffersTheOpenChapterAndItsLevels() throws Exception {
    Phone.choose("Play");
    Phone.waitState(42, 5000);
    Phone.key(Phone.DOWN); // Temple and Volcano are locked
    assertEquals("Jungle", Panel.getSelected());
    Phone.key(Phone.FIRE);
    Phone.waitState(59, 5000); // the chapter's intro, once
    Phone.key(Phone.FIRE);
    Phone.waitState(48, 5000);
    assertTrue(Phone.text(), Phone.text().startsWith("Jungle\nLevel 1\nBest score --\n"));
    Phone.key(Phone.RIGHT); // level 2 is locked
    assertEquals(0, Panel.slotIndex);
    // Set straight in the slot; moving away and back makes the panel rebuild its lines with the
    // new score.
    SaveGame.slots[0].bestScore = 1234;
    Phone.key(Phone.LEFT);
    assertTrue(Phone.text().contains("Best score 1234"));
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
  }

  @Test
  public void c_survivalShowsBestTimesAndRefusesLockedLevels() throws Exception {
    // Survival level 1 reads its best time from slot 90: 75 seconds in fixed point shows as 1:15.
    SaveGame.slots[90].bestTime = FixedMath.toFixed(75);
    Phone.choose("Survival");
    Phone.waitState(48, 5000);
    assertEquals("Survival\nLevel 1\nBest score --\nBest time 1:15\n", Phone.text());
    Phone.key(Phone.RIGHT);
    assertEquals("Survival\nLevel 2\nLocked\nNot unlocked yet\n", Phone.text());
    // FIRE on a locked level is refused: three frames later the level select (48) is still shown.
    Phone.key(Phone.FIRE);
    Phone.frames(3);
    assertEquals(48, GameStateManager.currentState);
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
  }

  @Test
  public void d_moreGamesShowsTheUrl() throws Exception {
    Phone.choose("More Games");
    Phone.waitState(37, 2000);
    assertEquals("More great games at\nhttp://localhost:9/more", Phone.text());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
  }

  @Test
  public void e_settingsToggleSoundAndResetProgressAfterAsking() throws Exception {
    Phone.choose("Settings");
    Phone.waitState(27, 5000);
    // The first item toggles sound, which was off after FIRE answered the start's question, so it
    // turns on.
    Phone.key(Phone.FIRE);
    assertEquals("Sound On", Panel.getSelected());
    assertTrue(SoundPlayer.soundEnabled);
    assertFalse(Storage.exists(0));
    SaveGame.slots[1].status = 1;
    Phone.choose("Reset Game");
    Phone.waitState(33, 2000);
    // Storage record 0 did not exist while the settings were open, so leaving them is what wrote
    // it.
    assertTrue(Storage.exists(0)); // leaving the settings saved them
    assertEquals("Reset Game\nErase all progress?\nNo\nYes", Phone.text());
    // FIRE picks the first choice, No, so the won slot is kept.
    Phone.key(Phone.FIRE);
    Phone.waitState(27, 2000);
    assertEquals(1, SaveGame.slots[1].status);
    Phone.choose("Reset Game");
    Phone.waitState(33, 2000);
    Phone.choose("Yes");
    Phone.waitState(22, 5000);
    assertEquals(0, SaveGame.slots[1].status);
    assertEquals(0, SaveGame.slots[0].bestScore);
    // Changed in memory only; reloading must bring back the 0 that the reset wrote to storage.
    SaveGame.slots[1].status = 1;
    SaveGame.load(); // the reset was saved
    assertEquals(0, SaveGame.slots[1].status);
  }

  @Test
  public void f_helpShowsEachTopic() throws Exception {
    Phone.choose("Help");
    Phone.waitState(28, 5000);
    HashSet<String> pages = new HashSet<String>();
    // Each of the four topics must open a page titled with its name and more than 40 characters of
    // body, differ from every other page, and leave the cursor on that topic on return.
    for (int i = 0; i < 4; i++) {
      String topic = Panel.getSelected();
      Phone.key(Phone.FIRE);
      Phone.waitState(58, 2000);
      String page = Phone.text();
      assertTrue(page, page.startsWith(topic + "\n") && page.length() > topic.length() + 40);
      pages.add(page.substring(topic.length()));
      Phone.key(Phone.RIGHT_SOFT);
      Phone.waitState(28, 2000);
      assertEquals(topic, Panel.getSelected());
      Phone.key(Phone.DOWN);
    }
    assertEquals(4, pages.size());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
  }

  @Test
  public void g_aboutShowsTheVersionFromTheJad() throws Exception {
    Phone.choose("About");
    Phone.waitState(29, 5000);
    // The version line comes from the project's JAD that the phone starts from.
    assertTrue(Phone.text().startsWith("About\nBonzBlast\nVersion 1.0.0\n\nShoot"));
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
  }

  /**
   * Named to sort last, because ending the MIDlet (state 39) leaves no running game for any case
   * after it.
   */
  @Test
  public void z_quitAsksThenEndsTheMidlet() throws Exception {
    Phone.choose("Quit");
    Phone.waitState(33, 2000);
    Phone.choose("Yes");
    Phone.waitEnded(5000);
    assertEquals(39, GameStateManager.currentState);
  }
}
