import javax.microedition.lcdui.Graphics;

public class EntityRenderer {
    private static int labelMode = 0;
    private static Position tmpPos = new Position();

    private static void drawNumber(Graphics g, int value, int x, int y, int anchor) {
        BitmapFont.setSheet(Assets.ballFrames[6], 15906560);
        BitmapFont.drawStringAligned(g, Integer.toString(value), x, y, anchor);
    }

    public static void draw(Graphics g, GameObject ball) {
        Drawer.fillPosition(ball, tmpPos);
        if (ball.mark == -1) {
            drawEntity(g, ball);
        } else {
            FrameAnimation animation = ball.animation;
            if (animation != null && animation.isPlaying()) {
                animation.draw(g, tmpPos.posX >> 10, tmpPos.posY >> 10);
            }
        }

    }

    public static void drawPlain(Graphics g, GameObject ball) {
        drawEntity(g, ball);
    }

    public static void drawTiny(Graphics g, GameObject ball) {
        drawEntity(g, ball);
    }

    public static void drawLarge(Graphics g, GameObject ball) {
        drawEntity(g, ball);
    }

    public static void drawBoss(Graphics g, GameObject ball) {
        drawEntity(g, ball);
    }

    public static void drawWithFallback(Graphics g, GameObject ball) {
        Drawer.fillPosition(ball, tmpPos);
        FrameAnimation animation = ball.animation;
        if (animation != null) {
            animation.draw(g, tmpPos.posX >> 10, tmpPos.posY >> 10);
        } else {
            Assets.hudNumerals[0].drawWithAnchor(g, tmpPos.posX >> 10, tmpPos.posY >> 10, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    public static void drawOverlay(Graphics g, GameObject ball) {
        Drawer.fillPosition(ball, tmpPos);
        FrameAnimation animation = ball.animation;
        if (animation != null) {
            animation.draw(g, tmpPos.posX >> 10, tmpPos.posY >> 10);
        }

    }

    public static void drawIcon(Graphics g, GameObject ball) {
        Drawer.fillPosition(ball, tmpPos);
        int height = ball.mark;
        if (height == -1) {
            int x = FixedMath.toPixels(tmpPos.posX);
            int y = FixedMath.toPixels(tmpPos.posY);
            int target = ball.color;
            Assets.faceFrames[target].drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            int x = FixedMath.toPixels(tmpPos.posX);
            int y = FixedMath.toPixels(tmpPos.posY);
            Assets.pegFrames[height].drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        }

    }

    private static void drawEntity(Graphics g, GameObject ball) {
        Drawer.fillPosition(ball, tmpPos);
        int mask = ball.radius;
        int target = ball.color;
        int height = ball.mark;
        int priority = ball.segment;
        int x = FixedMath.toPixels(tmpPos.posX);
        int y = FixedMath.toPixels(tmpPos.posY);
        int maskPx = FixedMath.toPixels(mask);
        Assets.wheelFrames[target].drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        if (height != -1) {
            Assets.logoSprite.drawWithAnchor(g, x, y, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            // Optional debug label above the entity
            switch (labelMode) {
                case 1:
                    drawNumber(g, priority, x, y - maskPx, 17);
                    break;
                case 2:
                    g.setColor(0, 0, 0);
                    g.drawString(Integer.toString(ball.heading), x, y - maskPx, Graphics.TOP | Graphics.HCENTER);
            }
        }

    }
}
