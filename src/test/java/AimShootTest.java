import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The cannon's keys as a level plays (level 5: two mounts, walls), and a shot bouncing off a wall. */
public class AimShootTest {
  @Test
  public void keysTurnFlipSwapFireAndHopMountsAndWallsBounceShots() throws Exception {
    Phone.start("Glu-Locale: en\nGlu-No-Settings: true\n");
    Phone.waitState(22, 20000);
    // Marks slots 1 to 4 won, so startLevel opens the fifth level, slot index 4.
    for (int i = 1; i <= 4; i++) SaveGame.slots[i].status = 1;
    Player.startLevel();
    assertEquals(4, Panel.slotIndex);

    int x = Cannon.centerX;
    Phone.key(Canvas.KEY_NUM0);
    assertNotEquals("0 moves the cannon to the other mount", x, Cannon.centerX);
    Phone.key(Canvas.KEY_NUM1);
    assertEquals("1 moves it on, back to the first", x, Cannon.centerX);

    double a = Player.angle();
    Phone.key(Phone.LEFT);
    double left = Player.turn(Player.angle() - a);
    assertTrue("LEFT turns anticlockwise: " + left, left < -5 && left > -60);
    a = Player.angle();
    Phone.key(Phone.RIGHT);
    double right = Player.turn(Player.angle() - a);
    assertTrue("RIGHT turns clockwise: " + right, right > 5 && right < 60);
    a = Player.angle();
    Phone.key(Phone.DOWN);
    assertEquals("DOWN flips", 180, Math.abs(Player.turn(Player.angle() - a)), 0.01);

    GameObject loaded = Player.queued(0), next = Player.queued(1);
    Phone.key(Phone.UP);
    assertSame("UP swaps the loaded ball with the next", next, Player.queued(0));
    assertSame(loaded, Player.queued(1));

    // from the mount above the wall (x 96..144, y 150), straight down: the shot flies, bounces up and counts a bank shot
    if (Cannon.centerX < 96 << 10) Phone.key(Canvas.KEY_NUM0);
    // 90 degrees aims down the screen, because y grows downward.
    Player.aim(90);
    GameObject shot = Player.queued(0);
    Player.tap(Phone.FIRE, 20);
    assertEquals("FIRE shoots the loaded ball", 8, shot.state);
    // Waits up to 10 s for the first bank off the wall.
    long end = System.currentTimeMillis() + 10000;
    while (shot.bankCount == 0 && System.currentTimeMillis() < end) Phone.sleep(5);
    assertEquals("one bank shot", 1, shot.bankCount);
    // The heading is in 1/1024 degree. A sine below -0.9 means within about 26 degrees of straight
    // up.
    assertTrue("the shot flies up after the wall", Math.sin(Math.toRadians(shot.heading / 1024.0)) < -0.9);

    // lengths as the aim takes them (fixed point squared), long ones too
    assertEquals(181, FixedMath.sqrt(32768));
    // 2^30 is the largest positive power of two an int holds; its root is 2^15.
    assertEquals(1 << 15, FixedMath.sqrt(1 << 30));
  }
}
