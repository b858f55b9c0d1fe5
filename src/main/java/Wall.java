/*
 * Draws a wall segment either as a single coloured line or from image pieces: an end cap, body
 * tiles repeated up to the far end, and an opposite cap, laid out horizontally or vertically
 * depending on how far apart the endpoints' pixel rows are.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Renders a line segment between two fixed-point positions.
 * Supports a debug mode (plain coloured line) and a tiled mode.
 */
class Wall
{
    private static int debugMode = 0;

    public boolean active = false;
    public Position start = new Position();
    public Position end = new Position();

    public Wall()
    {
    }

    /**
     * Values are stored as given and converted with FixedMath.toPixels only when drawing.
     */
    void setEndpoints(int x1, int y1, int x2, int y2)
    {
        start.posX = x1;
        start.posY = y1;
        end.posX = x2;
        end.posY = y2;
        this.active = true;
    }

    public void render(Graphics graphics)
    {
        int x1 = FixedMath.toPixels(start.posX);
        int y1 = FixedMath.toPixels(start.posY);
        int x2 = FixedMath.toPixels(end.posX);
        int y2 = FixedMath.toPixels(end.posY);

        if (debugMode == 1)
        {
            graphics.setColor(0xFF6210);
            graphics.drawLine(x1, y1, x2, y2);
            return;
        }

        // Ensure left-to-right ordering
        if (x1 > x2) { int tmp = x1; x1 = x2; x2 = tmp; }
        // Ensure top-to-bottom ordering
        if (y1 > y2) { int tmp = y1; y1 = y2; y2 = tmp; }

        // Ends within one pixel row use the horizontal tiles; every other segment, diagonals
        // included, uses the vertical tiles.
        if (Math.abs(y1 - y2) <= 1)
        {
            // Horizontal segment: draw start pieces, fill body, draw end piece
            Assets.wallLeftEnd.drawWithAnchor(graphics, x1, y1, Graphics.VCENTER | Graphics.LEFT);
            Assets.wallHorizontalBody.drawWithAnchor(graphics, x1, y1, Graphics.VCENTER | Graphics.LEFT);

            while (x1 < x2 - Assets.wallHorizontalBodyWidth)
            {
                // The last step is clamped so the final body tile ends flush at x2. Example: x1 0,
                // x2 50, width 16 draws bodies at 0, 16, 32 and 34, then 34 < 34 stops the loop.
                x1 = Math.min(x1 + Assets.wallHorizontalBodyWidth, x2 - Assets.wallHorizontalBodyWidth);
                Assets.wallHorizontalBody.drawWithAnchor(graphics, x1, y1, Graphics.VCENTER | Graphics.LEFT);
            }

            Assets.wallRightEnd.drawWithAnchor(graphics, x2, y2, Graphics.VCENTER | Graphics.RIGHT);
        }
        else
        {
            // Vertical segment: draw start pieces, fill body, draw end piece
            Assets.wallTopEnd.drawWithAnchor(graphics, x1, y1, Graphics.TOP | Graphics.HCENTER);
            Assets.wallVerticalBody.drawWithAnchor(graphics, x1, y1, Graphics.TOP | Graphics.HCENTER);

            while (y1 < y2 - Assets.wallVerticalBodyHeight)
            {
                // Same clamping as the horizontal case: the last body tile ends at y2, where the
                // bottom cap is anchored.
                y1 = Math.min(y1 + Assets.wallVerticalBodyHeight, y2 - Assets.wallVerticalBodyHeight);
                Assets.wallVerticalBody.drawWithAnchor(graphics, x1, y1, Graphics.TOP | Graphics.HCENTER);
            }

            Assets.wallBottomEnd.drawWithAnchor(graphics, x2, y2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}
