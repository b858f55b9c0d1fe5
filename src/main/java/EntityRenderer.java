/*
 * Draws game objects with the device Graphics. Each routine fills the shared tmpPos from
 * Motion.fillPosition, converts the fixed-point position to pixels, and draws centered sprites or
 * the object's FrameAnimation. Several entry points for different object kinds route to drawBall.
 * drawBall draws the color sprite plus either a mark dot or an optional label chosen by labelMode.
 */
import javax.microedition.lcdui.Graphics;

public class EntityRenderer {
    /**
     * It is only read here and starts at 0, so no label appears unless it is changed; 1 shows the
     * segment, 2 the heading.
     */
    private static int labelMode = 0;
    /**
     * Shared scratch position that each draw call overwrites, so draw calls must not interleave.
     */
    private static Position tmpPos = new Position();

    private static void drawNumber(Graphics g, int value, int x, int y, int anchor) {
        BitmapFont.setSheet(Assets.fontSheets[6], 15906560);
        BitmapFont.drawStringAligned(g, Integer.toString(value), x, y, anchor);
    }

    public static void draw(Graphics g, GameObject ball) {
        Motion.fillPosition(ball, tmpPos);
        // A marked object draws only its animation, and only while it is playing; otherwise
        // nothing appears.
        if (ball.mark == -1) {
            drawBall(g, ball);
        } else {
            FrameAnimation animation = ball.animation;
            if (animation != null && animation.isPlaying()) {
                animation.draw(g, tmpPos.posX >> 10, tmpPos.posY >> 10);
            }
        }

    }

    public static void drawPlain(Graphics g, GameObject ball) {
        drawBall(g, ball);
    }

    public static void drawTiny(Graphics g, GameObject ball) {
        drawBall(g, ball);
    }

    public static void drawLarge(Graphics g, GameObject ball) {
        drawBall(g, ball);
    }

    public static void drawBoss(Graphics g, GameObject ball) {
        drawBall(g, ball);
    }

    public static void drawWithFallback(Graphics g, GameObject ball) {
        Motion.fillPosition(ball, tmpPos);
        FrameAnimation animation = ball.animation;
        if (animation != null) {
            animation.draw(g, tmpPos.posX >> 10, tmpPos.posY >> 10);
        } else {
            // Without an animation, the first pusher frame is drawn centered on the position.
            Assets.pusherFrames[0].drawWithAnchor(g, tmpPos.posX >> 10, tmpPos.posY >> 10, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    public static void drawOverlay(Graphics g, GameObject ball) {
        Motion.fillPosition(ball, tmpPos);
        FrameAnimation animation = ball.animation;
        if (animation != null) {
            animation.draw(g, tmpPos.posX >> 10, tmpPos.posY >> 10);
        }

    }

    public static void drawIcon(Graphics g, GameObject ball) {
        Motion.fillPosition(ball, tmpPos);
        int mark = ball.mark;
        // Queued icons pick their sprite by color when unmarked, otherwise by mark index.
        if (mark == -1) {
            int x = FixedMath.toPixels(tmpPos.posX);
            int y = FixedMath.toPixels(tmpPos.posY);
            int color = ball.color;
            Assets.queuedBallSprites[color].drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            int x = FixedMath.toPixels(tmpPos.posX);
            int y = FixedMath.toPixels(tmpPos.posY);
            Assets.queuedMarkIcons[mark].drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    private static void drawBall(Graphics g, GameObject ball) {
        Motion.fillPosition(ball, tmpPos);
        int radius = ball.radius;
        int color = ball.color;
        int mark = ball.mark;
        int segment = ball.segment;
        int x = FixedMath.toPixels(tmpPos.posX);
        int y = FixedMath.toPixels(tmpPos.posY);
        int radiusPx = FixedMath.toPixels(radius);
        Assets.ballSprites[color].drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        // A marked ball gets the mark dot over its color sprite and never a label.
        if (mark != -1) {
            Assets.markDot.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // Optional debug label above the entity
            switch (labelMode) {
                case 1:
                    // The label's top edge sits at the ball's top edge, since y minus the pixel
                    // radius is used with a TOP anchor.
                    drawNumber(g, segment, x, y - radiusPx, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    g.setColor(0, 0, 0);
                    g.drawString(Integer.toString(ball.heading), x, y - radiusPx, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }
}
