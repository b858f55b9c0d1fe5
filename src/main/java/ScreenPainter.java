/*
 * Fills or clips a Graphics context to the full GameMain.bufferWidth by bufferHeight area.
 */
import javax.microedition.lcdui.Graphics;

public class ScreenPainter {

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
    }

    public static void clipScreen(Graphics g) {
        g.setClip(0, 0, GameMain.bufferWidth, GameMain.bufferHeight);
    }
}
