import javax.microedition.lcdui.Graphics;

public class BonusWheel
{
  public Position pos;

  public boolean active = false;

  public int state;

  private FrameAnimation animation;

  public int pauseCount;

  private int pickIndex;

  public int countdown;

  private int timer;

  private Position drift;

  private int startTime;

  private static Position tmpVelocity = new Position();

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

  public int getCountdown()
  {
    return countdown;
  }

  public BonusWheel()
  {
    pos = new Position();
    animation = null;
    pauseCount = 0;
    pickIndex = 0;
    timer = 0;
    drift = new Position();
  }

  private void setState(int value, int mode)
  {
    int slot;
    switch (value)
    {
      case 10:
        state = 0;
        animation = null;
        pauseCount = 0;
        countdown = 0;
        pickIndex = 0;
        timer = 0;
        drift.setPosition(0, 0);
        break;

      case 12:
        this.state = 2;
        pauseCount = 0;
        countdown = FixedMath.toFixed(Assets.bigDigits[0].getHeight() / 2);
        if (this.animation == null)
        {
          slot = GameWorld.acquireEffect();
          if (slot != -1)
            this.animation = GameWorld.getEffect(slot);
        }
        if (this.animation != null)
        {
          this.animation.setup(Assets.bigDigits, 125, false, 9);
          this.animation.setPaused(true);
          System.out.println("animation " + this.animation.repeatCount + " is paused");
        }
        drift.setPosition(0, 0);
        break;

      case 13:
        this.state = 3;
        pauseCount = 0;
        countdown = FixedMath.toFixed(Assets.reelFrames[0].getWidth() / 2);
        pickIndex = MathUtil.randomRange(0, 3);
        break;

      default:
        break;
    }
  }

  public void copyPosition(Position target)
  {
    if (active)
    {
      target.posX = pos.posX;
      target.posY = pos.posY;
    }
  }

  public void start(int newState, Position origin, int param)
  {
    timer = 0;
    drift.setPosition(0, 0);
    setState(newState, param);
    pos.posX = origin.posX;
    pos.posY = origin.posY;
    active = true;
  }

  public void stop()
  {
    active = false;
    pauseCount = 0;
    countdown = 0;
    if (animation != null)
    {
      animation.stop();
      animation = null;
    }
  }

  public void onRenderTick(GameObject ball)
  {
    int delta;
    if (!active)
    {
      return;
    }
    switch (this.state)
    {
      case 2:
        startTime = ball.heading;
        timer = 800;
        BallStates.die(ball);
        pauseCount++;
        if (pauseCount >= 2 && this.animation != null)
        {
          this.animation.setPaused(false);
          System.out.println("animation " + this.animation.repeatCount + " is unpaused");
        }
        break;

      case 3:
      {
        BallStates.die(ball);
        delta = 0;
        switch (pickIndex)
        {
          case 0:
            delta = 300;
            break;
          case 1:
            delta = 400;
            break;
          case 2:
            delta = 500;
            break;
        }
        ScoreHud.spawnFloatingText(pos.posX, pos.posY, FixedMath.toFixed(30), 6, Texts.bonusChars, 0, delta, 0);
        ScoreHud.addScore(delta);
        GameState.setPendingState(0);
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

  public void updateDrift(FrameContext frameContext)
  {
    int interp = 0;
    int rLen = 0;
    int t = 0;
    if (!active)
    {
      return;
    }
    if (this.state == 2)
    {
      if (timer > 0)
      {
        // shake along the stored direction while the timer runs down
        t = FixedMath.toFixed(timer);
        interp = FixedMath.toFixed(800);
        t = FixedMath.inverseLerp(0, interp, t);
        rLen = FixedMath.toFixed(4);
        rLen = FixedMath.mul(368640, rLen);
        rLen = FixedMath.mul(Blast.curve(t), FixedMath.sinFixed(FixedMath.mul(t, rLen)));
        rLen = FixedMath.mul(rLen, FixedMath.toFixed(2));
        tmpVelocity.setFromIndex(startTime);
        drift.posX = FixedMath.mul(tmpVelocity.posX, rLen);
        drift.posY = FixedMath.mul(tmpVelocity.posY, rLen);
        timer -= frameContext.elapsed;
      }
      else
      {
        drift.setPosition(0, 0);
      }
    }
  }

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
        localX = FixedMath.toInt(pos.posX + drift.posX);
        localY = FixedMath.toInt(pos.posY + drift.posY);
        if (animation != null)
          animation.draw(graphics, localX, localY);
      }
        break;

      case 3:
      {
        localX = FixedMath.toInt(pos.posX);
        localY = FixedMath.toInt(pos.posY);
        Assets.reelFrames[pickIndex].drawWithAnchor(graphics, localX, localY, Graphics.HCENTER | Graphics.VCENTER);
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
    Assets.hubSprite.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
  }
}
