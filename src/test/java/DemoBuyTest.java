import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A demo build with a buy link (Glu-Wap-Type 2): the buy offer, the game limit, and buying opens the demo URL. */
public class DemoBuyTest {
  @Test
  public void winningPastTheGameLimitExpiresTheDemoAndBuyOpensTheUrl() throws Exception {
    Phone.watchUrls();
    // A game limit of 1 makes the first win end the demo, and the cheats give the 9 key.
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\nGlu-Demo-Enabled: true\nGlu-Wap-Type: 2\n"
        + "Glu-Demo-URL: http://localhost:9/buy\nGlu-Demo-Game-Limit: 1\nGlu-Cheats-Enable: true\n");
    Phone.skipTitle();

    Phone.choose("Buy Full Game");
    Phone.waitState(35, 2000);
    assertEquals("Demo Version\n\nThe demo is over. Get the full game to play all 114 levels!\n\n"
        + "Select Buy to get it now.", Phone.text());
    Phone.key(Phone.RIGHT_SOFT);
    Phone.waitState(22, 5000);
    Phone.choose("Play Demo");
    Phone.waitState(34, 2000);
    assertEquals("Demo Version\n\nLevels in demo: 1", Phone.text());
    Phone.key(Phone.LEFT_SOFT);
    Phone.toLevelSelect();
    Phone.key(Phone.FIRE);
    Phone.waitState(101, 10000);

    Phone.key(Canvas.KEY_NUM9); // wins level 1, the last of the demo
    Phone.playUntil(36, 10000);
    // A win past the demo's limit leaves slot 1's status at 0.
    assertEquals(0, SaveGame.slots[1].status);
    // The left soft key chooses Buy, which requests the URL and ends the MIDlet (state 39).
    Phone.key(Phone.LEFT_SOFT);
    Phone.waitEnded(5000);
    assertEquals(39, GameStateManager.currentState);
    assertEquals("http://localhost:9/buy", Phone.openedUrl(5000));
  }
}
