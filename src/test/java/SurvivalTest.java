import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The survival mode (slots 90-113) played from the main menu until a hole clogs. */
public class SurvivalTest {
  @Test
  public void speedRisesUntilAHoleClogsThenTheResultAndLongestTimeAreSaved() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.skipTitle();
    Phone.choose("Survival");
    Phone.waitState(48, 5000);
    Phone.key(Phone.FIRE);
    Phone.waitState(57, 10000); // the survival hint
    assertEquals(Texts.survivalHintTitle, ScreenManager.hintTitle);
    Phone.key(Phone.FIRE);
    Phone.waitState(101, 2000);
    int speed = MotionModes.getTargetSpeed(SceneLoader.tracks[0]); // the chain's target speed
    // Waits past 31 s of fixed-point play time, a second beyond the 30 s step.
    while (StageController.getPlayTime() < FixedMath.toFixed(31))
      Phone.sleep(100);
    assertTrue(MotionModes.getTargetSpeed(SceneLoader.tracks[0]) > speed); // faster after 30 s

    Phone.playUntil(55, 40000); // no shot, no score: not a new best
    int time = StageController.getPlayTime();
    // Slot 90 is the survival record.
    assertEquals(time, SaveGame.slots[90].bestTime);
    // With slots cleared, initialize reads the record back rather than keeping the objects in
    // memory.
    SaveGame.slots = null;
    SaveGame.initialize(); // as the game loads its saved record on the next start
    assertEquals(time, SaveGame.slots[90].bestTime);
    assertTrue(SaveGame.survivalHintShown);
    // Half the time must not replace the longer one.
    SaveGame.updateBestTime(90, time / 2);
    assertEquals(time, SaveGame.slots[90].bestTime); // a shorter run keeps the longest time
    Phone.key(Phone.FIRE);
    Phone.waitState(48, 5000);
  }
}
