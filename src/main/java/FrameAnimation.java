/*
 * Plays a sprite frame sequence on a countdown timer and draws the current frame centred on a
 * point. setup loads frames and resets index and flags, play starts playback, advance steps frames
 * as time runs out, and draw renders only while playing and unfinished.
 */
import javax.microedition.lcdui.Graphics;

class FrameAnimation
{
    private SpriteImage[] frames;
    private int frameDuration;
    private int frameTimer;
    public int frameIndex;
    private boolean looping;
    private boolean playing;
    public boolean paused;
    private boolean finished;
    public int slotIndex;
    private int startOffset;

    // getters
    public boolean isPlaying()
    {
        return playing;
    }

    // control
    public void play()
    {
        playing = true;
    }

    public boolean isStopped()
    {
        return !playing;
    }

    public void stop()
    {
        playing = false;
        startOffset = 0;
    }

    public void setPaused(boolean p)
    {
        paused = p;
    }

    // setup
    public void setup(SpriteImage[] frames, int duration,
                      boolean loop, int offset)
    {
        this.frames = frames;
        frameDuration = duration;
        looping = loop;
        frameIndex = 0;
        paused = false;
        startOffset = offset;
        finished = false;
    }

    // tick
    public void advance(int dt)
    {
        if (playing & !paused)
        {
            // frameTimer is not reset by setup, so a fresh instance steps on its first tick;
            // afterwards duration 100 with dt 30 steps every fourth tick (100, 70, 40, 10, -20).
            frameTimer -= dt;

            if (frameTimer <= 0)
            {
                frameIndex = (frameIndex + 1) % frames.length;
                frameTimer = frameDuration;

                // Finishing keeps playing true, so frames keep cycling but draw hides them.
                if (!looping && frameIndex == 0)
                {
                    finished = true;
                }
            }
        }
    }

    public boolean isFinished()
    {
        return finished;
    }

    // render
    public void draw(Graphics g, int x, int y)
    {
        if (playing && !finished)
        {
            SpriteImage frame = frames[frameIndex];
            frame.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
