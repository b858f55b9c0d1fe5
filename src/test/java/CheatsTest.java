import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A start with no settings and no keys, then the cheat keys: # unlocks every level, 9 wins the level, * ends it. */
public class CheatsTest {
  @Test
  public void titleRunsThroughWithoutSoundQuestionThenCheatsUnlockWinAndEnd() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\nGlu-Cheats-Enable: true\n");
    // States on the way to 22: 9 to 14 must run in order, and the sound question (33) must never
    // show.
    String states = Phone.trace(22, 25000);
    assertTrue(states, states.contains(" 9 10 11 12 13 14 ") && !states.contains(" 33 "));
    assertFalse(SoundPlayer.soundEnabled);
    assertEquals("Play\nSurvival\nHelp\nAbout\nQuit", Phone.text());

    // # unlocks every level only because cheats are enabled in the JAD.
    Phone.key('#');
    Phone.choose("Play");
    Phone.waitState(42, 5000);
    // Temple can be selected only because # unlocked it.
    Phone.key(Phone.DOWN);
    assertEquals("Temple", Panel.getSelected());
    Phone.key(Phone.UP);
    Phone.key(Phone.FIRE);
    Phone.waitState(59, 5000);
    Phone.key(Phone.FIRE);
    Phone.waitState(48, 5000);
    assertEquals(29, Panel.slotIndex); // the last level of the chapter is open
    Phone.key(Phone.FIRE);
    Phone.waitState(101, 10000);

    // 9 wins the level; playUntil closes any hints on the way.
    Phone.key(Canvas.KEY_NUM9);
    Phone.playUntil(51, 15000);
    assertTrue(Phone.text().startsWith("Level Complete\n"));
    assertTrue(Storage.exists(1)); // the win was saved
    Phone.key(Phone.FIRE);
    Phone.waitState(59, 5000); // the chapter is done
    Phone.key(Phone.FIRE);
    Phone.waitState(48, 5000);
    Phone.key(Phone.FIRE);
    Phone.waitState(101, 10000);

    // * ends the level as a loss.
    Phone.key(Canvas.KEY_STAR);
    Phone.playUntil(33, 15000);
    assertEquals("Game over. Retry?\nNo\nYes", Phone.text());
  }
}
