/**
 * Mutable point with fixed-point coordinates, reused as scratch output by callers.
 */
class Position {
    public int posX;
    public int posY;

    public Position() {
        this.setPosition(0, 0);
    }

    public Position(int x, int y) {
        this.setPosition(x, y);
    }

    /**
     * Sets a direction from an angle using FixedMath cosine and sine.
     */
    public void setFromAngle(int angle) {
        this.posX = FixedMath.cosFixed(angle);
        this.posY = FixedMath.sinFixed(angle);
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    public void copyFrom(Position other) {
        this.setPosition(other.posX, other.posY);
    }
}
