/*
 * Drives one demo build through its whole life: the sound question is answered, Buy shows the shop
 * note, and the demo summary reports the 2 s time limit and one play. Starting the level uses up
 * the play at once and stores it, which a fresh settings load confirms; letting the level run past
 * the time limit leads to the expired screen, and from then on Play Demo goes straight back to
 * that screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A demo build sold through the phone's shop (Glu-Wap-Type 1): buy note, summary, plays and time counted, expiry. */
public class DemoTest {
  @Test
  public void demoCountsPlaysAndTimeThenExpires() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-Demo-Enabled: true\nGlu-Wap-Type: 1\nGlu-Demo-Time-Limit: 2000\nGlu-Demo-Play-Limit: 1\n");
    // Without Glu-No-Settings the sound question (33) comes first; FIRE answers it with its first
    // choice.
    Phone.waitState(33, 10000);
    Phone.key(Phone.FIRE);
    Phone.skipTitle();

    Phone.choose("Buy Full Game");
    Phone.waitState(63, 2000);
    assertEquals("Demo Version\n\nGet it from your phone's game shop.", Phone.text());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
    Phone.key(Phone.DOWN);
    Phone.key(Phone.DOWN); // past the full game's fourth mode
    assertEquals("Settings", Panel.getSelected());
    Phone.key(Phone.UP);
    Phone.choose("Play Demo");
    Phone.waitState(34, 2000);
    assertEquals("Demo Version\n\nTime left: 2 s\nPlays left: 1", Phone.text());

    Phone.key(Phone.LEFT_SOFT);
    Phone.toLevelSelect();
    Phone.key(Phone.FIRE);
    Phone.waitState(101, 10000);
    // The play is counted as soon as the level starts, not when it ends.
    assertEquals(0, GameMain.demoPlaysLeft);
    GameMain.loadSettings(); // as the next start reads it
    assertEquals(0, GameMain.demoPlaysLeft);

    // Only hints are closed, so the level runs with no shots until the time played passes the 2000
    // limit and the expired screen (36) appears.
    Phone.playUntil(36, 10000);
    assertTrue(GameMain.demoTimePlayed > 2000);
    assertEquals("Demo Version\n\nThe demo is over. Get the full game to play all 114 levels!\n\n"
        + "Get it from your phone's game shop.", Phone.text());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
    Phone.choose("Play Demo");
    // With no plays or time left, Play Demo opens the expired screen (36) instead of the summary
    // (34).
    Phone.waitState(36, 2000);
  }
}
