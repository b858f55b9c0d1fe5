/*
 * Tracks one wheel that is idle, a target that shakes when hit, or a prize that pays points. start
 * resets the shake, applies setState and places the wheel. onHit advances it, onUpdate turns the
 * target into a prize once its animation finishes, and updateShake and draw read the shared pos
 * and shakeOffset. The target animation is taken from GameWorld's pool and released through stop()
 * in stop, onHit and onUpdate.
 */
import javax.microedition.lcdui.Graphics;

public class BonusWheel
{
  public Position pos;

  public boolean active = false;

  /**
   * 0 idle, 2 target, 3 prize; setState maps its tags 10, 12 and 13 onto these values.
   */
  public int state;

  private FrameAnimation animation;

  public int hitCount;

  private int prizeIndex;

  public int radius;

  /**
   * Milliseconds of shake left; each target hit sets it to 800.
   */
  private int shakeTimer;

  private Position shakeOffset;

  private int shakeHeading;

  /**
   * Static scratch vector shared by all wheels and used only inside updateShake.
   */
  private static Position shakeDir = new Position();

  public int getState()
  {
    return state;
  }

  public Position getPos()
  {
    return pos;
  }

  public boolean isActive()
  {
    return active;
  }

  public int getRadius()
  {
    return radius;
  }

  public BonusWheel()
  {
    pos = new Position();
    animation = null;
    hitCount = 0;
    prizeIndex = 0;
    shakeTimer = 0;
    shakeOffset = new Position();
  }

  /**
   * Tag 10 resets to idle. Tag 12 makes a target whose radius is half the first target frame's
   * height. Tag 13 makes a prize with a random prizeIndex. Any other tag changes nothing.
   */
  private void setState(int tag, int mode)
  {
    int slot;
    switch (tag)
    {
      case 10:
        state = 0;
        animation = null;
        hitCount = 0;
        radius = 0;
        prizeIndex = 0;
        shakeTimer = 0;
        shakeOffset.setPosition(0, 0);
        break;

      case 12:
        this.state = 2;
        hitCount = 0;
        radius = FixedMath.toFixed(Assets.targetFrames[0].getHeight() / 2);
        // A slot is only requested when none is held. If the pool returns -1, the target never
        // draws and never becomes a prize.
        if (this.animation == null)
        {
          slot = GameWorld.acquireAnimation();
          if (slot != -1)
            this.animation = GameWorld.getAnimation(slot);
        }
        if (this.animation != null)
        {
          this.animation.setup(Assets.targetFrames, 125, false, 9);
          // Stays paused until the second hit in onHit.
          this.animation.setPaused(true);
          System.out.println("animation " + this.animation.slotIndex + " is paused");
        }
        shakeOffset.setPosition(0, 0);
        break;

      case 13:
        this.state = 3;
        hitCount = 0;
        radius = FixedMath.toFixed(Assets.prizeSprites[0].getWidth() / 2);
        // randomRange(0, 3) yields 0, 1 or 2, matching the three prizeSprites and the three
        // payouts in onHit.
        prizeIndex = MathUtil.randomRange(0, 3);
        break;

      default:
        break;
    }
  }

  /**
   * Leaves target untouched while the wheel is inactive.
   */
  public void copyPosition(Position target)
  {
    if (active)
    {
      target.posX = pos.posX;
      target.posY = pos.posY;
    }
  }

  /**
   * The shake is cleared before setState so a reused wheel starts still.
   */
  public void start(int tag, Position origin, int param)
  {
    shakeTimer = 0;
    shakeOffset.setPosition(0, 0);
    setState(tag, param);
    pos.posX = origin.posX;
    pos.posY = origin.posY;
    active = true;
  }

  public void stop()
  {
    active = false;
    hitCount = 0;
    radius = 0;
    if (animation != null)
    {
      animation.stop();
      animation = null;
    }
  }

  /**
   * A target swallows the ball, starts an 800 ms shake along the ball's heading, and from the
   * second hit on lets its animation run. A prize swallows the ball, pays 300, 400 or 500 for
   * prizeIndex 0, 1 or 2, and deactivates the wheel.
   */
  public void onHit(GameObject ball)
  {
    int points;
    if (!active)
    {
      return;
    }
    switch (this.state)
    {
      case 2:
        shakeHeading = ball.heading;
        shakeTimer = 800;
        BallStates.die(ball);
        hitCount++;
        if (hitCount >= 2 && this.animation != null)
        {
          this.animation.setPaused(false);
          System.out.println("animation " + this.animation.slotIndex + " is unpaused");
        }
        break;

      case 3:
      {
        BallStates.die(ball);
        points = 0;
        switch (prizeIndex)
        {
          case 0:
            points = 300;
            break;
          case 1:
            points = 400;
            break;
          case 2:
            points = 500;
            break;
        }
        ScoreHud.spawnFloatingText(pos.posX, pos.posY, FixedMath.toFixed(30), 6, Texts.bonusChars, 0, points, 0);
        ScoreHud.addScore(points);
        GameState.queueSound(0);
        active = false;
        if (animation != null)
        {
          animation.stop();
          animation = null;
        }
      }
        break;
      default:
        break;
    }
  }

  public void updateShake(FrameContext frameContext)
  {
    int duration = 0;
    int amplitude = 0;
    int fraction = 0;
    if (!active)
    {
      return;
    }
    if (this.state == 2)
    {
      if (shakeTimer > 0)
      {
        // shake along the stored direction while the timer runs down
        fraction = FixedMath.toFixed(shakeTimer);
        duration = FixedMath.toFixed(800);
        // fraction falls from 1 to 0 in fixed point as the timer drains from 800 ms.
        fraction = FixedMath.inverseLerp(0, duration, fraction);
        amplitude = FixedMath.toFixed(4);
        // The sine argument is fraction times four times the full-turn constant, so it sweeps to
        // zero as the timer drains, scaled by Blast.curve(fraction); the result is then doubled.
        amplitude = FixedMath.mul(368640, amplitude);
        amplitude = FixedMath.mul(Blast.curve(fraction), FixedMath.sinFixed(FixedMath.mul(fraction, amplitude)));
        amplitude = FixedMath.mul(amplitude, FixedMath.toFixed(2));
        shakeDir.setFromAngle(shakeHeading);
        shakeOffset.posX = FixedMath.mul(shakeDir.posX, amplitude);
        shakeOffset.posY = FixedMath.mul(shakeDir.posY, amplitude);
        // The timer can drop below zero; the next call then clears the offset.
        shakeTimer -= frameContext.elapsed;
      }
      else
      {
        shakeOffset.setPosition(0, 0);
      }
    }
  }

  /**
   * Only a target holding an animation advances it. Once the animation finishes, the slot is
   * released and the wheel becomes a prize at the same spot.
   */
  public void onUpdate(FrameContext frameContext)
  {
    if (!active)
    {
      return;
    }
    if (this.state == 2)
    {
      if (this.animation != null)
      {
        if (this.animation.isFinished())
        {
          this.animation.stop();
          this.animation = null;
          setState(13, 3);
        }
        else
        {
          this.animation.advance(frameContext.elapsed);
        }
      }
    }
  }

  /**
   * A target is drawn at its shaken position; a prize is drawn unshaken, centred on pos.
   */
  public void draw(Graphics graphics)
  {
    int localX = 0;
    int localY = 0;
    if (!active)
    {
      return;
    }
    switch (this.state)
    {
      case 2:
      {
        localX = FixedMath.toInt(pos.posX + shakeOffset.posX);
        localY = FixedMath.toInt(pos.posY + shakeOffset.posY);
        if (animation != null)
          animation.draw(graphics, localX, localY);
      }
        break;

      case 3:
      {
        localX = FixedMath.toInt(pos.posX);
        localY = FixedMath.toInt(pos.posY);
        Assets.prizeSprites[prizeIndex].drawWithAnchor(graphics, localX, localY, Graphics.HCENTER | Graphics.VCENTER);
      }
        break;

      default:
        break;
    }
  }

  public void drawHub(Graphics g)
  {
    if (!active)
    {
      return;
    }
    int x = FixedMath.toInt(pos.posX);
    int y = FixedMath.toInt(pos.posY);
    Assets.cannonMount.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
}
