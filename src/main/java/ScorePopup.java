import javax.microedition.lcdui.Graphics;

/** A floating score pop-up (label and "+points", or a sprite): waits its delay, rises, then frees its slot. */
public class ScorePopup {

  /** How long a pop-up shows once its delay is over (ms). */
  private static final int LIFETIME = 1000;

  public Mover entity = new Mover();

  /**
   * Fixed buffers: up to 32 label chars and 13 value chars. The length fields say how many are in
   * use.
   */
  public char[] label = new char[32];

  public short labelLength;

  public char[] valueText = new char[13];

  public short valueLength;

  private SpriteImage image;

  private int riseSpeed, delay, life, color;

  /** Starts a text pop-up at (x, y) rising at riseSpeed (Q10 px/s) after delay ms, in font colour colour. */
  public void startText(int x, int y, int riseSpeed, int delay, int color) {
    start(x, y, riseSpeed, delay);
    this.color = color;
    // Clearing the image makes render draw the text instead of a sprite.
    image = null;
  }

  /** Starts a sprite pop-up. */
  public void startSprite(int x, int y, int riseSpeed, int delay, SpriteImage image) {
    start(x, y, riseSpeed, delay);
    this.image = image;
  }

  /**
   * The label and value text are not touched here. The caller fills them and their lengths.
   */
  private void start(int x, int y, int riseSpeed, int delay) {
    entity.active = true;
    entity.x = x;
    entity.y = y;
    this.riseSpeed = riseSpeed;
    this.delay = delay;
    life = LIFETIME;
  }

  /** Frees the slot. */
  public void release() {
    entity.active = false;
    labelLength = 0;
    valueLength = 0;
    image = null;
  }

  /** Counts the delay down, then rises and ages. */
  public void tick(FrameContext ctx) {
    // No rising or ageing while the delay runs. Leftover time from the frame that ends the delay
    // is not carried over.
    if (delay > 0) {
      delay -= ctx.elapsed;
      return;
    }
    // Screen y grows downward, so subtracting moves the pop-up up. For example, 40 px/s over a
    // 0.05 s frame moves it 2 px.
    entity.y -= FixedMath.mul(riseSpeed, ctx.seconds);
    life -= ctx.elapsed;
  }

  /** Late step of the frame: frees the slot once the pop-up has run out. */
  public void releaseIfDone() {
    // A pop-up still in its delay is never freed, even if life is used up.
    if (delay <= 0 && life <= 0) {
      release();
    }
  }

  public void render(Graphics g) {
    if (delay > 0) {
      return;
    }
    int x = FixedMath.toInt(entity.x);
    int y = FixedMath.toInt(entity.y);
    if (image != null) {
      image.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
      return;
    }
    // color indexes Assets.fontSheets, so it must be a valid sheet index.
    BitmapFont.setSheet(Assets.fontSheets[color], 0xf2b700);
    if (labelLength > 0) {
      // The label sits one line above the value, and y is restored so the value draws at the
      // pop-up's point.
      y -= BitmapFont.getLineHeight();
      BitmapFont.drawCharsClipped(g, label, 0, labelLength, x, y,
          g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.HCENTER | Graphics.TOP);
      y += BitmapFont.getLineHeight();
    }
    BitmapFont.drawCharsClipped(g, valueText, 0, valueLength, x, y,
        g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.HCENTER | Graphics.TOP);
  }
}
