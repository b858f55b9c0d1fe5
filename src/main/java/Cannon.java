/*
 * Controls a cannon that sits on one bonus wheel, turns under key input and fires loaded balls.
 * init places it at the buffer centre facing 270, and reset and moveToNextHub then move it onto an
 * idle, active wheel. update reads keys, turns the cannon and fires through CannonPhase, and
 * updateAll advances the phase timer. render draws the aim dots, the cannon body chosen from 16
 * directions, and the loaded balls. Angles and positions are fixed point with 10 fractional bits,
 * so 368640 is one full turn.
 */
import javax.microedition.lcdui.Graphics;

public class Cannon
{
  /**
   * Transform for each of the 16 directions, passed to drawTransformed with one of three base
   * bodies.
   */
  private static final int[] bodyTransforms = {0, 0, 0, 4, 5, 5, 5, 2, 3, 3, 3, 7, 6, 6, 6,
      1};

  public static boolean active = false;

  private static int lastRotation;

  public static int timeSinceShot;

  private static int hubIndex;

  public static int centerX;

  public static int centerY;

  /**
   * 22.5 in fixed point, one of 16 steps. angleOffset is half a step, so snapping rounds to the
   * nearest step.
   */
  public static int stepAngle = FixedMath.div(FixedMath.toFixed(360), FixedMath.toFixed(16));

  public static int angleOffset = FixedMath.div(stepAngle, FixedMath.toFixed(2));

  private static Position muzzleOffset = new Position();

  private static Position hubPos = new Position(0, 0);

  private static int spinState = 0;

  private static Position renderCenter = new Position();

  private static Position aimDir = new Position();

  private static Position startOffset = new Position();

  private static Position dotsStart = new Position();

  private static Position dotPos = new Position();

  private static int muzzleDistance;

  private static int currentAngle;
  
  /**
   * Example: 350 gives (350 + 11.25) / 22.5 = 16.05, which truncates to 16, and 16 % 16 = 0 gives
   * angle 0; 270 stays 270.
   */
  public static int getSnappedAngle()
  {
    return (FixedMath.toInt(FixedMath.div(currentAngle + angleOffset, stepAngle)) % 16) * stepAngle;
  }

  private static void setCenter(int x, int y)
  {
    centerX = x;
    centerY = y;
  }

  public static void getCenter(Position outPos)
  {
    outPos.posX = centerX;
    outPos.posY = centerY;
  }

  public static void init()
  {
    // 5 in fixed point: the distance from the centre at which fired balls start.
    muzzleDistance = 5120;
    centerX = GameMain.bufferWidth / 2 << 10;
    centerY = GameMain.bufferHeight / 2 << 10;
    hubIndex = -1;
    timeSinceShot = 0;
    currentAngle = FixedMath.toFixed(270);
    lastRotation = currentAngle;
    CannonPhase.setPhase(0);
  }

  /**
   * Fires only after more than CannonPhase.getLoadTime() ms since the last shot, then restarts
   * that count.
   */
  public static void tryFire()
  {
    if (timeSinceShot > CannonPhase.getLoadTime())
    {
      timeSinceShot = 0;
      CannonPhase.fireLoaded();
    }
  }

  static void fireBall(GameObject ball, int speed)
  {
    muzzleOffset.setFromAngle(currentAngle);
    muzzleOffset.posX = FixedMath.mul(muzzleOffset.posX, muzzleDistance);
    muzzleOffset.posY = FixedMath.mul(muzzleOffset.posY, muzzleDistance);
    BallStates.initFlying(ball, centerX + muzzleOffset.posX, centerY + muzzleOffset.posY, currentAngle, speed,
        ball.color, ball.mark);
    GameWorld.addShot(ball);
  }

  public static void reset()
  {
    hubIndex = 0;
    moveToNextHub();
  }

  /**
   * Starts at hubIndex + 1, so the current wheel is checked last. The loop needs at least one
   * wheel in SceneLoader.wheels that is active and in state 0; otherwise it does not end.
   */
  static void moveToNextHub()
  {
    int index = hubIndex;
    BonusWheel hub;
    // step to the next wheel that is idle and active
    do
    {
      index = (index + 1) % SceneLoader.wheels.length;
      hub = SceneLoader.wheels[index];
    } while (hub.getState() != 0 || !hub.isActive());
    hubIndex = index;
    hub.copyPosition(hubPos);
    setCenter(hubPos.posX, hubPos.posY);
  }

  static void update(FrameContext frame)
  {
    int leftTurn;
    int rightTurn;
    int newAngle;
    timeSinceShot += frame.elapsed;
    leftTurn = 0;
    rightTurn = 0;
    newAngle = lastRotation;
    // Any of three keys moves the cannon to the next wheel before turning is applied.
    if (SoftKeyBar.wasKeyPressed(1048576) || SoftKeyBar.wasKeyPressed(524288) || SoftKeyBar.wasKeyPressed(131072))
      moveToNextHub();
    if (SoftKeyBar.wasKeyPressed(64) || SoftKeyBar.isKeyDown(64))
      leftTurn = -FixedMath.mul(FixedMath.toFixed(115), frame.seconds);
    if (SoftKeyBar.wasKeyPressed(32) || SoftKeyBar.isKeyDown(32))
      rightTurn = FixedMath.mul(FixedMath.toFixed(115), frame.seconds);
    if (SoftKeyBar.wasKeyPressed(128))
    {
      // Half a turn (180 in fixed point), replacing any held turn this frame.
      rightTurn = 184320;
      leftTurn = 0;
    }
    if (SoftKeyBar.wasKeyPressed(256))
      LoadedBalls.swapFirstTwo();
    newAngle += (rightTurn + leftTurn);
    if (SoftKeyBar.wasKeyPressed(16))
      tryFire();
    if (newAngle != lastRotation)
    {
      // wrap into one full turn (360 << 10)
      if (newAngle < 0)
        newAngle += 368640;
      else if (newAngle >= 368640)
        newAngle -= 368640;
      lastRotation = newAngle;
      currentAngle = lastRotation;
    }
    LoadedBalls.updateList(frame);
  }

  public static void updateAll(FrameContext frameContext)
  {
    CannonPhase.updateTimer(frameContext);
    LoadedBalls.lateUpdateList(frameContext);
  }

  public static void render(Graphics g)
  {
    getCenter(renderCenter);
    renderAimDots(g, renderCenter, currentAngle);
    LoadedBalls.renderHead(g);
    // Odd directions use the 22 body, multiples of 4 use the 0 body, and the rest use the 45 body.
    // For example, direction 12 (270) picks cannonBody0 with transform 6.
    int direction = FixedMath.toInt(FixedMath.div(currentAngle + angleOffset, stepAngle)) % 16;
    SpriteImage bodySprite = Assets.cannonBody45;
    if (direction % 2 == 1)
    {
      bodySprite = Assets.cannonBody22;
    }
    else if (direction % 4 == 0)
    {
      bodySprite = Assets.cannonBody0;
    }
    int x = FixedMath.toInt(centerX);
    int y = FixedMath.toInt(centerY);
    Assets.cannonShadow.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
    bodySprite.drawTransformed(g, x, y, Graphics.HCENTER | Graphics.VCENTER, bodyTransforms[direction]);
    LoadedBalls.renderList(g);
  }

  public static void renderAimDots(Graphics g, Position basePos, int angle)
  {
    // Slot 6 is the default dot. In phase 1, three dots are drawn, and when the first loaded ball
    // is unmarked (mark -1) they take its colour index.
    int dotFrame = 5 + 1;
    int dotCount = 1;
    if (CannonPhase.phase == 1)
    {
      dotCount = 3;
      ListNode head = LoadedBalls.getListHead();
      ListNode first = head.next;
      // head.next == head means the loaded list is empty.
      if (first != head)
      {
        GameObject ball = first.item;
        if (ball.mark == -1)
        {
          dotFrame = first.item.color;
        }
      }
    }
    aimDir.setFromAngle(angle);
    // The first dot gets distance twice: once in dotsStart and once in dotPos. Example:
    // ballDiameter 20 gives 27, so the dots sit 54, 94 and 134 px out, two diameters apart.
    int distance = FixedMath.toFixed(Assets.ballDiameter + 7);
    startOffset.setFromAngle(angle);
    startOffset.posX = FixedMath.mul(startOffset.posX, distance);
    startOffset.posY = FixedMath.mul(startOffset.posY, distance);
    dotsStart.setPosition(basePos.posX + startOffset.posX, basePos.posY + startOffset.posY);
    dotPos.setPosition(dotsStart.posX + FixedMath.mul(aimDir.posX, distance), dotsStart.posY
        + FixedMath.mul(aimDir.posY, distance));
    for (int i = 0; i < dotCount; i++)
    {
      Assets.aimDots[dotFrame].drawWithAnchor(g, FixedMath.toInt(dotPos.posX), FixedMath
          .toInt(dotPos.posY), Graphics.HCENTER | Graphics.VCENTER);
      distance += FixedMath.toFixed(Assets.ballDiameter * 2);
      dotPos.setPosition(dotsStart.posX + FixedMath.mul(aimDir.posX, distance), dotsStart.posY
          + FixedMath.mul(aimDir.posY, distance));
    }
  }
}
