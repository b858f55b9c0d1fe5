/**
 * Tests two moving circles for contact within a number of steps. sweepCollide first rejects pairs
 * whose swept bounding boxes do not overlap, then checks the end positions. Otherwise it finds the
 * time of closest approach of the relative motion, clamped to the step range, and compares the
 * distance there with the sum of the radii. Squared distances stay in int range because
 * coordinates are shifted right by 5 before squaring. The static arrays are shared scratch space
 * and hitTime is the out value, so calls must not overlap.
 */
public class CollisionMath {
    public static int hitTime;
    public static int[][] minBox = new int[2][2];
    public static int[][] maxBox = new int[2][2];
    public static int[] scratchVec = new int[2];

    private static boolean boxesOverlap(int[] minA, int[] maxA, int[] minB, int[] maxB) {
        // Every test is strict, so boxes whose edges merely touch count as apart.
        if (minA[0] >= maxB[0]) {
            return false;
        } else if (minA[1] >= maxB[1]) {
            return false;
        } else if (maxA[0] <= minB[0]) {
            return false;
        } else {
            return maxA[1] > minB[1];
        }
    }

    private static final int distanceSquared(int[] from, int[] to) {
        int dx = to[0] - from[0] >> 5;
        int dy = to[1] - from[1] >> 5;
        return dx * dx + dy * dy;
    }

    // Tests whether two circles moving from start to end over the given steps come within touching distance
    public static boolean sweepCollide(int[] start1, int[] end1, int[] start2, int[] end2, int radius1, int radius2, int steps) {
        if (start1[0] < end1[0]) {
            minBox[0][0] = start1[0] - radius1;
            maxBox[0][0] = end1[0] + radius1;
        } else {
            maxBox[0][0] = start1[0] + radius1;
            minBox[0][0] = end1[0] - radius1;
        }

        if (start1[1] < end1[1]) {
            minBox[0][1] = start1[1] - radius1;
            maxBox[0][1] = end1[1] + radius1;
        } else {
            maxBox[0][1] = start1[1] + radius1;
            minBox[0][1] = end1[1] - radius1;
        }

        if (start2[0] < end2[0]) {
            minBox[1][0] = start2[0] - radius2;
            maxBox[1][0] = end2[0] + radius2;
        } else {
            maxBox[1][0] = start2[0] + radius2;
            minBox[1][0] = end2[0] - radius2;
        }

        if (start2[1] < end2[1]) {
            minBox[1][1] = start2[1] - radius2;
            maxBox[1][1] = end2[1] + radius2;
        } else {
            maxBox[1][1] = start2[1] + radius2;
            minBox[1][1] = end2[1] - radius2;
        }

        if (!boxesOverlap(minBox[0], maxBox[0], minBox[1], maxBox[1])) {
            return false;
        } else {
            // The >> 10 matches distanceSquared's scale. Radii summing to 16384 give 2^28 >> 10 =
            // 262144, the same as a distance of 16384 shifted right by 5 (512) and squared.
            int reachSq = (radius1 + radius2) * (radius1 + radius2) >> 10;
            int stepsFixed = steps << 10;
            int endDistSq = distanceSquared(end1, end2);
            // An end distance of exactly zero is not taken as a hit here and goes on to the sweep.
            if (endDistSq > 0 && endDistSq <= reachSq) {
                hitTime = steps;
                return true;
            } else if (steps < 1) {
                return false;
            } else {
                // Reuse the box arrays as per-step velocity and relative vectors
                FixedMath.subtract(scratchVec, end1, start1);
                minBox[0][0] = (scratchVec[0] << 10) / stepsFixed;
                minBox[0][1] = (scratchVec[1] << 10) / stepsFixed;
                FixedMath.subtract(scratchVec, end2, start2);
                minBox[1][0] = (scratchVec[0] << 10) / stepsFixed;
                minBox[1][1] = (scratchVec[1] << 10) / stepsFixed;
                int[] relVel = maxBox[0];
                int[] relStart = maxBox[1];
                FixedMath.subtract(relVel, minBox[0], minBox[1]);
                FixedMath.subtract(relStart, start1, start2);
                int velSq = distanceSquared(minBox[1], minBox[0]);
                int dot = (relVel[0] >> 5) * (relStart[0] >> 5) + (relVel[1] >> 5) * (relStart[1] >> 5) << 1;
                int startDistSq = distanceSquared(start2, start1);
                // Minimizing the squared length of relStart plus t times relVel gives t =
                // -(relVel·relStart)/|relVel|²; the doubled dot and doubled velSq cancel. The <<
                // 10 keeps t in the same scale as stepsFixed, and when velSq is below 1, t is 0
                // and the start distance decides.
                int closestTime = velSq < 1 ? 0 : -((dot << 10) / (velSq << 1));
                int closestDistSq;
                if (closestTime <= 0) {
                    hitTime = 0;
                    closestDistSq = startDistSq;
                } else if (closestTime >= stepsFixed) {
                    closestDistSq = endDistSq;
                    hitTime = steps;
                } else {
                    FixedMath.scale(minBox[0], minBox[0], closestTime);
                    FixedMath.add(minBox[0], minBox[0], start1);
                    FixedMath.scale(minBox[1], minBox[1], closestTime);
                    FixedMath.add(minBox[1], minBox[1], start2);
                    closestDistSq = distanceSquared(minBox[0], minBox[1]);
                    // hitTime is reported in whole steps, dropping the fraction.
                    hitTime = closestTime >> 10;
                }

                return closestDistSq <= reachSq;
            }
        }
    }
}
