/*
 * Starts the game with an empty descriptor, confirms two screens with FIRE, skips the title, then
 * expects the first entry of `GameMain.threads` to be null.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void startsThroughLanguageAndSoundToMainMenu() throws Exception {
    Phone.start("");
    Phone.waitState(4, 10000);
    Phone.key(Phone.FIRE);
    Phone.waitState(33, 10000);
    Phone.key(Phone.FIRE);
    Phone.skipTitle();
    assertEquals(null, GameMain.threads[0]);
  }
}
