/**
 * Answers 2D fixed-point geometry queries: whether two segments cross and where, which segment of
 * a polyline another segment crosses nearest its start, whether two circles touch, and the closest
 * point on a segment. intersectPath rejects segments whose bounding boxes miss the query's box
 * before calling intersectSegments on the rest. Every method writes intermediates into the static
 * Position fields, so nested or concurrent calls would overwrite each other's working values.
 */
public class SegmentIntersect
{
    private static Position vecA = new Position();
    private static Position vecB = new Position();
    private static Position vecC = new Position();
    private static Position[] boundsPair = new Position[2];
    private static Position boundsMin = new Position();
    private static Position boundsMax = new Position();
    private static Position hitPoint = new Position();
    private static Position segMin = new Position();
    private static Position segMax = new Position();
    private static Position[] segPair = new Position[2];
    private static Position tmpDist = new Position();
    private static Position tmpDir = new Position();
    private static Position tmpOff = new Position();
    private static Position[] ringPair = { new Position(), new Position() };
    private static Position tmpO = new Position();
    private static Position tmpP = new Position();
    private static Position tmpQ = new Position();
    private static Position tmpR = new Position();
    private static Position tmpS = new Position();
    private static Position[] pairBuf2 = { new Position(), new Position() };
    private static Position[] pairBuf3 = { new Position(), new Position() };
    private static Position diffV = new Position();
    private static Position diffW = new Position();

    /**
     * Solves p1 + t*(p2-p1) = q1 + u*(q2-q1) with 2D cross products; a hit needs both parameters
     * within 0..1024, the scale closestPointOnSegment returns at its end, so touching endpoints
     * count as crossing.
     */
    public static boolean intersectSegments(Position out, Position p1, Position p2, Position q1, Position q2)
    {
        boolean hit = false;
        FixedMath.sub(vecA, p2, p1);
        FixedMath.sub(vecB, q2, q1);
        // A zero cross product means parallel, collinear or zero-length segments, and all of these
        // report no hit, even collinear segments that overlap.
        int denom = FixedMath.mul(vecA.posX, vecB.posY) - FixedMath.mul(vecA.posY, vecB.posX);
        if (denom != 0)
        {
            FixedMath.sub(vecC, q1, p1);
            int t = FixedMath.div(FixedMath.mul(vecC.posX, vecB.posY) - FixedMath.mul(vecC.posY, vecB.posX), denom);
            int u = FixedMath.div(FixedMath.mul(vecC.posX, vecA.posY) - FixedMath.mul(vecC.posY, vecA.posX), denom);
            if (t >= 0 && t <= 1024 && u >= 0 && u <= 1024)
            {
                hit = true;
                // out may be null to test for a crossing without writing a point; the point is
                // rebuilt from p1 and t alone.
                if (out != null)
                {
                    out.posX = p1.posX + FixedMath.mul(t, p2.posX - p1.posX);
                    out.posY = p1.posY + FixedMath.mul(t, p2.posY - p1.posY);
                }
            }
        }
        return hit;
    }

    /**
     * With count 0, min and max are left untouched.
     */
    private static void boundingBox(Position[] points, int count, Position min, Position max)
    {
        for (int idx = 0; idx < count; idx++)
        {
            if (idx == 0)
            {
                min.posX = max.posX = points[idx].posX;
                min.posY = max.posY = points[idx].posY;
            }
            else
            {
                if (points[idx].posX < min.posX)
                {
                    min.posX = points[idx].posX;
                }
                if (points[idx].posX > max.posX)
                {
                    max.posX = points[idx].posX;
                }
                if (points[idx].posY < min.posY)
                {
                    min.posY = points[idx].posY;
                }
                if (points[idx].posY > max.posY)
                {
                    max.posY = points[idx].posY;
                }
            }
        }
    }

    /**
     * Inclusive test: boxes sharing only an edge still overlap. Example: A spans x 0..10 and B
     * spans x 10..20, so minB.x 10 > maxA.x 10 is false and, with overlapping y, the result is
     * true.
     */
    public static boolean boxesOverlap(Position minA, Position maxA, Position minB, Position maxB)
    {
        if (minA.posX > maxB.posX)
        {
            return false;
        }
        if (minA.posY > maxB.posY)
        {
            return false;
        }
        if (minB.posX > maxA.posX)
        {
            return false;
        }
        if (minB.posY > maxA.posY)
        {
            return false;
        }
        return true;
    }

    /**
     * Keeps the crossing of start-end with path[0..segCount] that has the smallest squared
     * distance to start; path needs segCount + 1 points. hit and normal are only written when a
     * closer crossing is found.
     */
    public static boolean intersectPath(Position hit, Position normal, Position[] path, int segCount, Position start, Position end)
    {
        boolean found = false;
        boundsPair[0] = start;
        boundsPair[1] = end;
        boundingBox(boundsPair, 2, boundsMin, boundsMax);
        int bestDist = 0;
        for (int seg = 0; seg < segCount; seg++)
        {
            segPair[0] = path[seg];
            segPair[1] = path[seg + 1];
            boundingBox(segPair, 2, segMin, segMax);
            if (boxesOverlap(segMin, segMax, boundsMin, boundsMax)
                && intersectSegments(hitPoint, path[seg], path[seg + 1], start, end))
            {
                FixedMath.sub(tmpDist, hitPoint, start);
                // Later hits replace the best only when strictly closer, so a tie keeps the
                // earlier segment.
                if (found)
                {
                    int dist = FixedMath.lengthSq(tmpDist);
                    if (dist < bestDist)
                    {
                        hit.posX = hitPoint.posX;
                        hit.posY = hitPoint.posY;
                        FixedMath.sub(tmpDir, path[seg + 1], path[seg]);
                        int scale = FixedMath.sqrt(FixedMath.lengthSq(tmpDir)) << 5;
                        // A zero-length path segment ends the whole search at once and returns the
                        // current found flag, skipping any later segments.
                        if (scale == 0)
                        {
                            return found;
                        }
                        normal.posX = FixedMath.div(tmpDir.posY, scale);
                        normal.posY = FixedMath.div(tmpDir.posX, scale);
                        bestDist = dist;
                    }
                }
                else
                {
                    hit.posX = hitPoint.posX;
                    hit.posY = hitPoint.posY;
                    FixedMath.sub(tmpDir, path[seg + 1], path[seg]);
                    int scale = FixedMath.sqrt(FixedMath.lengthSq(tmpDir)) << 5;
                    if (scale == 0)
                    {
                        return found;
                    }
                    normal.posX = FixedMath.div(tmpDir.posY, scale);
                    normal.posY = FixedMath.div(tmpDir.posX, scale);
                    // The first hit seeds bestDist so later hits have a distance to compare
                    // against.
                    bestDist = FixedMath.lengthSq(tmpDist);
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Compares squared centre distance with the squared radius sum, avoiding a square root;
     * touching circles count as within.
     */
    public static boolean withinRadius(int x1, int y1, int r1, int x2, int y2, int r2)
    {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int distSq = FixedMath.mul(dx, dx) + FixedMath.mul(dy, dy);
        int sumR = r1 + r2;
        return distSq <= FixedMath.mul(sumR, sumR);
    }

    /**
     * Returns the clamped projection parameter: 0 at origin, 1024 at end, otherwise dot/len
     * between them; out receives the matching point.
     */
    public static int closestPointOnSegment(Position out, Position origin, Position end, Position point)
    {
        FixedMath.sub(diffV, end, origin);
        FixedMath.sub(diffW, point, origin);
        int dot = FixedMath.dot(diffW, diffV);
        int t;
        // A zero-length segment gives dot 0 and lands here, so len is never used as a zero
        // divisor.
        if (dot > 0)
        {
            int len = FixedMath.dot(diffV, diffV);
            // dot at or beyond len means the projection reaches end or lies past it, so the result
            // clamps to end.
            if (dot < len)
            {
                t = FixedMath.div(dot, len);
                FixedMath.scale(out, diffV, t);
                FixedMath.add(out, origin, out);
            }
            else
            {
                t = 1024;
                out.posX = end.posX;
                out.posY = end.posY;
            }
        }
        else
        {
            t = 0;
            out.posX = origin.posX;
            out.posY = origin.posY;
        }
        return t;
    }
}
