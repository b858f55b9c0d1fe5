import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** More games with a link (Glu-Wap-Type 2): asked first, then the game opens the upsell URL and ends. */
public class MoreGamesTest {
  @Test
  public void moreGamesOpensTheUrlAndEnds() throws Exception {
    Phone.watchUrls();
    // With Wap type 2 the game asks, then hands the URL to the phone instead of showing it.
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\nGlu-Wap-Type: 2\n"
        + "Glu-Upsell-Enabled: true\nGlu-Upsell-URL: http://localhost:9/more\n");
    Phone.skipTitle();
    Phone.choose("More Games");
    Phone.waitState(33, 2000);
    assertEquals("Visit web site?\nNo\nYes", Phone.text());
    Phone.choose("Yes");
    Phone.waitEnded(5000);
    assertEquals(39, GameStateManager.currentState);
    assertEquals("http://localhost:9/more", Phone.openedUrl(5000));
  }
}
