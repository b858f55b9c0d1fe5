import javax.microedition.lcdui.Graphics;

public class Cannon
{
  private static final int[] gearTable = {0, 0, 0, 4, 5, 5, 5, 2, 3, 3, 3, 7, 6, 6, 6,
      1};

  public static boolean active = false;

  private static int lastRotation;

  public static int timeAccum;

  private static int animIndex;

  public static int centerX;

  public static int centerY;

  public static int stepAngle = FixedMath.div(FixedMath.toFixed(360), FixedMath.toFixed(16));

  public static int angleOffset = FixedMath.div(stepAngle, FixedMath.toFixed(2));

  private static Position tmpPos = new Position();

  private static Position tmpPos2 = new Position(0, 0);

  private static int spinState = 0;

  private static Position renderPos = new Position();

  private static Position offsetPos = new Position();

  private static Position scaledOffset = new Position();

  private static Position spritePos = new Position();

  private static Position drawPos = new Position();

  private static int scaleFixed;

  private static int currentAngle;
  
  public static int getSegment()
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
    scaleFixed = 5120;
    centerX = GameMain.bufferWidth / 2 << 10;
    centerY = GameMain.bufferHeight / 2 << 10;
    animIndex = -1;
    timeAccum = 0;
    currentAngle = FixedMath.toFixed(270);
    lastRotation = currentAngle;
    CannonPhase.setPhase(0);
  }

  public static void updateTimer()
  {
    if (timeAccum > CannonPhase.getDelay())
    {
      timeAccum = 0;
      CannonPhase.updateSpawn();
    }
  }

  static void drawSpinner(GameObject ball, int p)
  {
    tmpPos.setFromIndex(currentAngle);
    tmpPos.posX = FixedMath.mul(tmpPos.posX, scaleFixed);
    tmpPos.posY = FixedMath.mul(tmpPos.posY, scaleFixed);
    BallStates.initFlying(ball, centerX + tmpPos.posX, centerY + tmpPos.posY, currentAngle, p,
        ball.color, ball.mark);
    GameWorld.addActiveData(ball);
  }

  public static void reset()
  {
    animIndex = 0;
    chooseTarget();
  }

  static void chooseTarget()
  {
    int index = animIndex;
    BonusWheel wheel;
    // step to the next wheel that is idle and active
    do
    {
      index = (index + 1) % SceneLoader.entries.length;
      wheel = SceneLoader.entries[index];
    } while (wheel.getState() != 0 || !wheel.isActive());
    animIndex = index;
    wheel.copyPosition(tmpPos2);
    setCenter(tmpPos2.posX, tmpPos2.posY);
  }

  static void update(FrameContext frame)
  {
    int scale;
    int delta;
    int target;
    timeAccum += frame.elapsed;
    scale = 0;
    delta = 0;
    target = lastRotation;
    if (SoftKeyBar.wasKeyPressed(1048576) || SoftKeyBar.wasKeyPressed(524288) || SoftKeyBar.wasKeyPressed(131072))
      chooseTarget();
    if (SoftKeyBar.wasKeyPressed(64) || SoftKeyBar.isKeyDown(64))
      scale = -FixedMath.mul(FixedMath.toFixed(115), frame.seconds);
    if (SoftKeyBar.wasKeyPressed(32) || SoftKeyBar.isKeyDown(32))
      delta = FixedMath.mul(FixedMath.toFixed(115), frame.seconds);
    if (SoftKeyBar.wasKeyPressed(128))
    {
      delta = 184320;
      scale = 0;
    }
    if (SoftKeyBar.wasKeyPressed(256))
      LoadedBalls.rotateList();
    target += (delta + scale);
    if (SoftKeyBar.wasKeyPressed(16))
      updateTimer();
    if (target != lastRotation)
    {
      // wrap into one full turn (360 << 10)
      if (target < 0)
        target += 368640;
      else if (target >= 368640)
        target -= 368640;
      lastRotation = target;
      currentAngle = lastRotation;
    }
    LoadedBalls.updateList(frame);
  }

  public static void updateAll(FrameContext frameContext)
  {
    CannonPhase.updateTimer(frameContext);
    LoadedBalls.updateAll(frameContext);
  }

  public static void render(Graphics g)
  {
    getCenter(renderPos);
    renderHand(g, renderPos, currentAngle);
    LoadedBalls.renderHead(g);
    int segment = FixedMath.toInt(FixedMath.div(currentAngle + angleOffset, stepAngle)) % 16;
    SpriteImage centerSprite = Assets.cancelButton;
    if (segment % 2 == 1)
    {
      centerSprite = Assets.okButton;
    }
    else if (segment % 4 == 0)
    {
      centerSprite = Assets.pauseButton;
    }
    int x = FixedMath.toInt(centerX);
    int y = FixedMath.toInt(centerY);
    Assets.shadowSprite.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
    centerSprite.drawTransformed(g, x, y, Graphics.HCENTER | Graphics.VCENTER, gearTable[segment]);
    LoadedBalls.renderList(g);
  }

  public static void renderHand(Graphics g, Position basePos, int angle)
  {
    int spriteIndex = 5 + 1;
    int armCount = 1;
    if (CannonPhase.phase == 1)
    {
      armCount = 3;
      ListNode head = LoadedBalls.getListHead();
      ListNode first = head.next;
      if (first != head)
      {
        GameObject ball = first.item;
        if (ball.mark == -1)
        {
          spriteIndex = first.item.color;
        }
      }
    }
    offsetPos.setFromIndex(angle);
    int stride = FixedMath.toFixed(Assets.tileHeight + 7);
    scaledOffset.setFromIndex(angle);
    scaledOffset.posX = FixedMath.mul(scaledOffset.posX, stride);
    scaledOffset.posY = FixedMath.mul(scaledOffset.posY, stride);
    spritePos.setPosition(basePos.posX + scaledOffset.posX, basePos.posY + scaledOffset.posY);
    drawPos.setPosition(spritePos.posX + FixedMath.mul(offsetPos.posX, stride), spritePos.posY
        + FixedMath.mul(offsetPos.posY, stride));
    for (int i = 0; i < armCount; i++)
    {
      Assets.numberFrames[spriteIndex].drawWithAnchor(g, FixedMath.toInt(drawPos.posX), FixedMath
          .toInt(drawPos.posY), Graphics.HCENTER | Graphics.VCENTER);
      stride += FixedMath.toFixed(Assets.tileHeight * 2);
      drawPos.setPosition(spritePos.posX + FixedMath.mul(offsetPos.posX, stride), spritePos.posY
          + FixedMath.mul(offsetPos.posY, stride));
    }
  }
}
