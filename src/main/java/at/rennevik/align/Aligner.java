/*
 * Tests two sprites, or a sprite against one segment of a base, for overlap and builds a Result
 * with one or two contact points and depths. It projects both shapes onto candidate axes, keeps
 * the axis with the least overlap, and gives up with null as soon as one axis separates them.
 * Shapes with one control point are handled as discs around their position, and others as point
 * sets with edge axes. A Layout shape contributes one profile, with its point and edge ranges
 * taken from starts and ends. The entry points reject a hit already marked blocked and dispatch to
 * alignPair, alignMulti, alignBoth or the flagged base variants. Those measure with
 * measureSpanPair or measureSpanFrom, orient the axis, pick the facing points with pickPair and
 * finish in resolve or resolveSingle, all through static scratch points and fields, so calls must
 * not overlap.
 */
package at.rennevik.align;

import at.rennevik.align.util.GridPoint;

public final class Aligner {

    /**
     * Scratch points shared by every method instead of allocating; each call overwrites them, and
     * pickAxis, sweep and the align methods hand some of them back, so a returned point holds only
     * until the next call.
     */
    private static final GridPoint scratchA = new GridPoint();
    private static final GridPoint scratchB = new GridPoint();
    private static final GridPoint scratchC = new GridPoint();
    private static final GridPoint scratchD = new GridPoint();
    private static final GridPoint scratchE = new GridPoint();
    private static final GridPoint scratchF = new GridPoint();
    private static final GridPoint scratchG = new GridPoint();
    private static final GridPoint scratchH = new GridPoint();
    private static final GridPoint scratchI = new GridPoint();
    private static final GridPoint scratchJ = new GridPoint();

    /** true when the best axis came from the first sprite's edges */
    private static boolean swapped = false;
    /**
     * Lowest overlap found so far in the current call, with Integer.MIN_VALUE meaning none yet.
     * pickPair, resolve and clipAxis read it after the axis loops, so those loops must run first.
     */
    private static int bestScore = 0;

    /**
     * Filled by pickPair for the first and second shape with the one or two lowest points along
     * the axis, and in the Behind arrays how far each lies past the lowest; resolve and clipAxis
     * read them after both pickPair calls.
     */
    private static final GridPoint[] firstResults = new GridPoint[2];
    private static final GridPoint[] secondResults = new GridPoint[2];
    private static final int[] firstBehind = new int[2];
    private static final int[] secondBehind = new int[2];
    /**
     * Holds the base segment's two end points so the segment can be measured and picked from as a
     * two-point set.
     */
    private static final GridPoint[] pair = new GridPoint[2];
    /**
     * Two default points used as offsets for points that have none of their own: the base
     * segment's two points, or the sweep target at index 0.
     */
    private static final GridPoint[] restPoints = new GridPoint[2];
    /**
     * Offset arrays read by the measuring methods, indexed like the point arrays being measured:
     * offsetsA goes with the first point array and offsetsB with the second array or the disc.
     * Each caller sets them just before measuring.
     */
    private static GridPoint[] offsetsA, offsetsB;

    static {
        restPoints[0] = new GridPoint();
        restPoints[1] = new GridPoint();
    }

    /**
     * Picks the test from the control-point counts of both shapes: two multi-point shapes go to
     * alignBoth, one goes to alignMulti with the multi-point sprite first, and two single-point
     * shapes go to alignPair. A hit that is not blocked is passed on for reuse.
     */
    public static Result align(final Sprite a, final Sprite b) {
        Result s = a.findHit(b);
        if (s != null && s.blocked)
            return null;

        // Counts on a.shape itself decide here without looking into Layout profiles, and both
        // sub-shape indices are 0.
        if (a.shape.controlPoints.length > 1) {
            if (b.shape.controlPoints.length > 1)
                return alignBoth(a, 0, b, 0, s);
            return alignMulti(a, 0, b, 0, s);
        }
        if (b.shape.controlPoints.length > 1) {
            return alignMulti(b, 0, a, 0, s);
        }
        return alignPair(a, 0, b, 0, s);
    }

    /**
     * Like align, but for sub-shape i of a and j of b; for a Layout the chosen profile's control
     * points decide the test, for any other shape its own.
     */
    public static Result alignAt(final Sprite a, final int i, final Sprite b, final int j) {
        Result s = a.findHitWith(i, b, j);
        if (s != null && s.blocked)
            return null;

        boolean multiA;
        if (a.shape instanceof Layout) {
            multiA = ((Layout) a.shape).profiles[i].controlPoints.length > 1;
        } else {
            multiA = a.shape.controlPoints.length > 1;
        }
        boolean multiB;
        if (b.shape instanceof Layout) {
            multiB = ((Layout) b.shape).profiles[j].controlPoints.length > 1;
        } else {
            multiB = b.shape.controlPoints.length > 1;
        }
        if (multiA) {
            if (multiB)
                return alignBoth(a, i, b, j, s);
            return alignMulti(a, i, b, j, s);
        }
        if (multiB) {
            return alignMulti(b, j, a, i, s);
        }
        return alignPair(a, i, b, j, s);
    }

    /**
     * Tests a's whole shape against one segment of base, using that segment's two points and flag,
     * with base.getOther() passed as the second sprite.
     */
    protected static Result alignToBase(final Sprite a, final Base base, final int segment) {
        Result s = base.checkHit(a, 0, segment);
        if (s != null && s.blocked)
            return null;

        Result c;
        if (a.shape.controlPoints.length > 1) {
            c = alignMultiFlagged(a, 0, base.getOther(), segment, base.firstPoints[segment], base.secondPoints[segment], base.flags[segment], s);
        } else {
            c = alignPairFlagged(a, 0, base.getOther(), segment, base.firstPoints[segment], base.secondPoints[segment], base.flags[segment], s);
        }
        // A new or pooled result replaces the one stored in base.
        if (c != s)
            base.setResult(c);
        // There is no contact now although base held a hit, so that hit is no longer marked
        // blocked.
        if (c == null && s != null)
            s.blocked = false;
        return c;
    }

    /**
     * Same as alignToBase, but for sub-shape i of a; for a Layout the profile at i decides between
     * the multi and pair tests.
     */
    protected static Result alignSpriteBase(final Sprite a, final int i, final Base base, final int segment) {
        Result s = base.checkHit(a, i, segment);
        if (s != null && s.blocked)
            return null;

        boolean multi;
        if (a.shape instanceof Layout) {
            multi = ((Layout) a.shape).profiles[i].controlPoints.length > 1;
        } else {
            multi = a.shape.controlPoints.length > 1;
        }
        Result c;
        if (multi) {
            c = alignMultiFlagged(a, i, base.getOther(), segment, base.firstPoints[segment], base.secondPoints[segment], base.flags[segment], s);
        } else {
            c = alignPairFlagged(a, i, base.getOther(), segment, base.firstPoints[segment], base.secondPoints[segment], base.flags[segment], s);
        }
        // As in alignToBase, a result other than the checked hit is stored in base, and a contact
        // that vanished clears blocked on the old hit.
        if (c != s)
            base.setResult(c);
        if (c == null && s != null)
            s.blocked = false;
        return c;
    }

    /**
     * Tests the points (x, y) and (x2, y2) against the normal of one base segment and returns that
     * normal with the first point's distance beyond p0 as its offset, or null. It also overwrites
     * pair and resets bestScore.
     */
    protected static GridPoint pickAxis(final Base base, final int segment, final int x, final int y, final int x2,
            final int y2) {
        pair[0] = base.firstPoints[segment];
        pair[1] = base.secondPoints[segment];
        scratchF.set(pair[1]);
        scratchF.subtract(pair[0]);
        scratchF.normalize();
        scratchF.clear();
        scratchF.perpendicular();
        scratchB.set(x, y);
        scratchC.set(x2, y2);
        bestScore = Integer.MIN_VALUE;
        long r1 = scratchF.cross(pair[0]);
        long r2 = scratchF.cross(pair[1]);
        long r3 = scratchF.cross(scratchB);
        long sa = r1 - r3;
        long sb = r2 - r3;
        // Opposite signs mean the cross value of (x, y) lies strictly between those of p0 and p1;
        // a value equal to either end fails.
        if ((sa > 0 && sb < 0) || (sa < 0 && sb > 0)) {
            sa = scratchF.dot(pair[0]);
            sb = scratchF.dot(scratchB);
            long sc = scratchF.dot(scratchC);
            sb -= sa;
            sc -= sa;
            // The two points must lie on opposite sides of p0 along scratchF, with the second more
            // than 32 beyond it. The returned scratchF is shared and holds only until the next
            // call.
            if ((sb > 0 && sc < -32) || (sb < 0 && sc > 32)) {
                // Example: p0 projects to 100, (x, y) to 110 and (x2, y2) to 60, so sb is 10 and
                // sc is -40 and the normal is returned with offset 10; (x2, y2) at 80 gives sc -20
                // and null.
                scratchF.setOffset(sb);
                return scratchF;
            }
        }
        return null;
    }

    /**
     * Tests the point (tx, ty) against a's shape and returns an axis, or null. A multi-point shape
     * is measured on each of its edges with the target as a zero-radius point; a single-point
     * shape is a disc of its radius.
     */
    protected static GridPoint sweep(final Sprite a, final int tx, final int ty) {

        if (a.shape.controlPoints.length > 1) {
            GridPoint[] points = a.getPoints();
            GridPoint[] edges = a.getEdges();
            offsetsA = a.offsets;
            // The target has no offsets of its own, so restPoints[0] stands in at index 0.
            offsetsB = restPoints;

            scratchB.set(tx, ty);
            bestScore = Integer.MIN_VALUE;
            for (int i = 0; i < edges.length; i++) {
                // Example with zero offsets: the shape spans 0..10 on an edge axis and the target
                // sits at 8, so the score is the smaller overlap, 2.
                long score = measureSpanFrom(points, 0, points.length, scratchB, 0, 0, edges[i]);
                // Any negative score ends the sweep: Integer.MIN_VALUE for a separating edge, but
                // also a negative overlap that only the offsets allowed.
                if (score < 0)
                    return null;

                // Keeps the edge with the smallest overlap; the MIN_VALUE test lets the first edge
                // in.
                if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                    scratchG.set(edges[i]);
                    bestScore = (int) score;
                }
            }
            // scratchA runs from the centroid to the target; the flip leaves scratchG with no
            // positive dot toward the target, and setOffset then stores the smallest overlap on
            // it.
            scratchC.set(a.toWorld(a.shape.centroid));
            scratchA.setDifference(scratchB, scratchC);
            if (scratchG.dot(scratchA) > 0) {
                scratchG.multiply(-1);
            }
            scratchG.setOffset(bestScore);
            return scratchG;
        }
        // Example: a position 15 from the target with radius 20 gives 15 - 20 <= 0 and returns
        // scratchE; at 25 the result is null.
        scratchE.set(a.position);
        scratchE.x -= tx;
        scratchE.y -= ty;
        int d = scratchE.length();
        // d != 0 avoids returning a zero-length direction when the target sits on the position.
        // scratchE is the unnormalised offset from target to position, shared with later calls.
        if (d - a.shape.radius <= 0 && d != 0) {
            return scratchE;
        }
        return null;
    }

    /** Two single-point shapes: the axis is the line between their positions. */
    private static Result alignPair(final Sprite a, final int ai, final Sprite b, final int bi, final Result s) {
        // scratchE is the unnormalised vector from b to a and serves as the axis throughout.
        scratchE.set(a.position);
        scratchE.subtract(b.position);

        final Curve curveA, curveB;
        final int startA, startB;
        if (a.shape instanceof Layout) {
            curveA = ((Layout)a.shape).profiles[ai];
            startA = ((Layout)a.shape).starts[ai];
        } else {
            curveA = a.shape;
            startA = 0;
        }

        if (b.shape instanceof Layout) {
            curveB = ((Layout)b.shape).profiles[bi];
            startB = ((Layout)b.shape).starts[bi];
        } else {
            curveB = b.shape;
            startB = 0;
        }

        // Each sprite's offset at its profile's start point, projected onto that vector.
        long scoreA = a.offsets[startA].dot(scratchE);
        long scoreB = b.offsets[startB].dot(scratchE);

        final int distance = scratchE.length();
        // Coincident positions give no direction, and distance would be zero in the division below.
        if (distance == 0) return null;

        // Shift binds looser than unary minus and addition, so this is ((scoreB - scoreA) << 12) /
        // distance, floored at 0.
        final long reach = Math.max((-scoreA + scoreB << 12) / distance, 0);
        // gap is the space between the two circles. Distance 100 with radii 60 and 50 gives -10,
        // which is stored below as depth 10.
        final int gap = distance - curveA.radius - curveB.radius;
        if (gap > reach) return null;

        // After the divide, scratchE is the axis passed to obtain; scratchB starts at a's position
        // and moves back by a's radius along it, and -gap becomes the depth.
        scratchE.divide(distance);
        scratchB.set(a.position);
        scratchB.addScaled(scratchE, -curveA.radius);
        Result c = obtain(s, scratchE, a, ai, b, bi);
        c.setMain(scratchB, -gap, true);
        return c;
    }

    /**
     * A multi-point shape against a single-point shape: tries every edge of
     * the first and the direction to its closest point.
     */
    private static Result alignMulti(final Sprite a, final int ai, final Sprite b, final int bi, final Result s) {
        // For a Layout, starts gives the profile's point range and ends its edge range, both as
        // index i up to i + 1.
        GridPoint[] points = a.getPoints();
        GridPoint[] edges = a.getEdges();
        offsetsA = a.offsets;
        offsetsB = b.offsets;

        final Curve curveA, curveB;
        final int startA, endA;
        final int startB, edgeStartA, edgeEndA;
        if (a.shape instanceof Layout) {
            Layout layout = (Layout)a.shape;
            curveA = layout.profiles[ai];
            startA = layout.starts[ai];
            endA = layout.starts[ai + 1];
            edgeStartA = layout.ends[ai];
            edgeEndA = layout.ends[ai + 1];
        } else {
            curveA = a.shape;
            startA = 0;
            endA = curveA.controlPoints.length;
            edgeStartA = 0;
            edgeEndA = edges.length;
        }

        if (b.shape instanceof Layout) {
            Layout layout = (Layout)b.shape;
            curveB = layout.profiles[bi];
            startB = layout.starts[bi];
        } else {
            curveB = b.shape;
            startB = 0;
        }

        // Every edge of a must overlap b's disc, and one separating edge ends the test with null;
        // otherwise the smallest overlap wins.
        bestScore = Integer.MIN_VALUE;
        for (int i = edgeStartA; i < edgeEndA; i++) {
            long score = measureSpanFrom(points, startA, endA, b.position, curveB.radius, startB, edges[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                scratchG.set(edges[i]);
                bestScore = (int) score;
            }
        }

        // Finds a's point nearest b's position, limited to the sum of both maxExtent values; when
        // no point is that near, only the edge axes count.
        int nearest = b.shape.maxExtent + a.shape.maxExtent;
        boolean found = false;
        for (int j = startA; j < endA; j++) {
            scratchE.setDifference(points[j], b.position);
            int dist = scratchE.length();
            if (dist < nearest) {
                nearest = dist;
                scratchI.set(scratchE);
                found = true;
            }
        }

        if (found) {
            scratchI.normalize();
            long score = measureSpanFrom(points, startA, endA, b.position, curveB.radius, startB, scratchI);
            if (score == Integer.MIN_VALUE)
                return null;

            // The nearest-point axis wins even when it is up to 255 worse than the best edge: best
            // edge 300 and this axis 500 give 500 < 556, so it is taken.
            if (score < bestScore + 256 || bestScore == Integer.MIN_VALUE) {
                scratchG.set(scratchI);
                bestScore = (int) score;
            }
        }

        scratchB.set(a.toWorld(curveA.centroid));
        scratchC.set(b.toWorld(curveB.centroid));
        // scratchA runs from a's centroid to b's; after the flip scratchG never has a positive dot
        // with it, so a's lowest points along scratchG are the ones facing b.
        scratchA.setDifference(scratchC, scratchB);
        if (scratchG.dot(scratchA) > 0) {
            scratchG.multiply(-1);
        }

        // The result gets scratchH, a copy of the axis, while scratchG goes on to pickPair and
        // resolveSingle, which may negate it.
        scratchH.set(scratchG);
        final Result c = obtain(s, scratchH, a, ai, b, bi);
        // pickPair runs after the loops because it reads bestScore for its margin.
        int na = pickPair(points, startA, endA, scratchG, firstResults, firstBehind);
        return resolveSingle(c, b, curveB, scratchG, na);
    }

    private static Result alignBoth(final Sprite a, final int ai, final Sprite b, final int bi, final Result s) {

        GridPoint[] pointsA = a.getPoints();
        GridPoint[] pointsB = b.getPoints();
        GridPoint[] edgesA = a.getEdges();
        GridPoint[] edgesB = b.getEdges();
        offsetsA = a.offsets;
        offsetsB = b.offsets;

        final Curve curveA, curveB;
        final int startA, endA;
        final int startB, endB;
        final int edgeStartA, edgeEndA;
        final int edgeStartB, edgeEndB;
        if (a.shape instanceof Layout) {
            Layout layout = (Layout)a.shape;
            curveA = layout.profiles[ai];
            startA = layout.starts[ai];
            endA = layout.starts[ai + 1];
            edgeStartA = layout.ends[ai];
            edgeEndA = layout.ends[ai + 1];
        } else {
            curveA = a.shape;
            startA = 0;
            endA = curveA.controlPoints.length;
            edgeStartA = 0;
            edgeEndA = edgesA.length;
        }

        if (b.shape instanceof Layout) {
            Layout layout = (Layout)b.shape;
            curveB = layout.profiles[bi];
            startB = layout.starts[bi];
            endB = layout.starts[bi + 1];
            edgeStartB = layout.ends[bi];
            edgeEndB = layout.ends[bi + 1];
        } else {
            curveB = b.shape;
            startB = 0;
            endB = curveB.controlPoints.length;
            edgeStartB = 0;
            edgeEndB = edgesB.length;
        }

        // Edges of both shapes are tried as axes, and any separating one returns null.
        bestScore = Integer.MIN_VALUE;
        long score;
        long conviction = 0;
        long bestConviction = 0;
        // Velocity of a relative to b, used to rank shallow axes.
        scratchJ.setDifference(a.velocity, b.velocity);
        for (int i = edgeStartA; i < edgeEndA; i++) {
            score = measureSpanPair(pointsA, startA, endA, pointsB, startB, endB, edgesA[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                // Among axes with overlap under 320, the one whose edge has the larger absolute
                // cross with the relative velocity wins, even over a smaller overlap, and ties go
                // to the later edge. Example: overlap 200 with conviction 10, then 150 with
                // conviction 4; the second is skipped and 200 stays.
                if (score < 320) {
                    conviction = Math.abs(edgesA[i].cross(scratchJ));
                    if (conviction < bestConviction)
                        continue;

                    bestConviction = conviction;
                }

                scratchG.set(edgesA[i]);
                bestScore = (int) score;
                // swapped true records that the axis came from a's edges; clipAxis reads it.
                swapped = true;
            } else if (score < 320) {
                conviction = Math.abs(edgesA[i].cross(scratchJ));
                if (conviction < bestConviction)
                    continue;

                bestConviction = conviction;
                scratchG.set(edgesA[i]);
                bestScore = (int) score;
                swapped = true;
            }
        }

        // b's edges compete with the best axis from a's edges under the same rules, and swapped
        // false marks an axis from b.
        for (int i = edgeStartB; i < edgeEndB; i++) {
            score = measureSpanPair(pointsA, startA, endA, pointsB, startB, endB, edgesB[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore) {
                if (score < 320) {
                    conviction = Math.abs(edgesB[i].cross(scratchJ));
                    if (conviction < bestConviction)
                        continue;
                    bestConviction = conviction;
                }

                scratchG.set(edgesB[i]);
                bestScore = (int) score;
                swapped = false;
            } else if (score < 320) {
                conviction = Math.abs(edgesB[i].cross(scratchJ));
                if (conviction < bestConviction)
                    continue;

                bestConviction = conviction;
                scratchG.set(edgesB[i]);
                bestScore = (int) score;
                swapped = false;
            }
        }

        scratchB.set(a.toWorld(curveA.centroid));
        scratchC.set(b.toWorld(curveB.centroid));
        scratchA.setDifference(scratchC, scratchB);
        // Same orientation as in alignMulti: scratchG ends with no positive dot toward b's
        // centroid.
        if (scratchG.dot(scratchA) > 0) {
            scratchG.multiply(-1);
        }

        // a's points are picked along scratchG and b's along its negation, so each side's points
        // facing the other are taken.
        int na = pickPair(pointsA, startA, endA, scratchG, firstResults, firstBehind);
        scratchG.multiply(-1);
        int nb = pickPair(pointsB, startB, endB, scratchG, secondResults, secondBehind);
        // One point on each side builds a fresh Result from the two points without obtain, so s is
        // not reused on this path.
        if (na == 1 && nb == 1) {
            return new Result(firstResults[0], secondResults[0], a, b);
        }
        // scratchH gets the axis as it was oriented for a, undoing the negation above, while
        // resolve receives the negated scratchG.
        scratchH.set(scratchG);
        scratchH.multiply(-1);
        Result c = obtain(s, scratchH, a, ai, b, bi);
        return resolve(c, scratchG, na, nb, pointsA, startA, endA, pointsB, startB, endB);
    }

    // -------------------------------------------------------------
    //  Edge arms
    //
    //  The base edge from p0 to p1 is treated as a two-point shape; the flag
    //  decides whether its axis is flipped.
    // -------------------------------------------------------------

    private static Result alignPairFlagged(final Sprite a, final int ai, final Sprite b, final int bi,
            final GridPoint p0, final GridPoint p1, final short flag, final Result s) {

        // direction normaliser
        pair[0] = p0;
        // The segment from p0 to p1 is measured as a two-point set in pair against a's disc; the
        // pair uses restPoints as offsets, and the disc uses a.offsets at its start index.
        pair[1] = p1;
        scratchF.set(p1);
        scratchF.subtract(p0);
        scratchF.normalize();
        scratchF.clear();
        scratchF.perpendicular();

        offsetsA = restPoints;
        offsetsB = a.offsets;

        // && binds tighter than ||, so the normal flips when flag is 1, or when flag is 0 and
        // isOnSide is false for a's position.
        if (flag == 0 && !a.position.isOnSide(p0, p1) || flag == 1) {
            scratchF.multiply(-1);
        }

        final Curve curve;
        final int start;
        if (a.shape instanceof Layout) {
            curve = ((Layout)a.shape).profiles[ai];
            start = ((Layout)a.shape).starts[ai];
        } else {
            curve = a.shape;
            start = 0;
        }

        bestScore = Integer.MIN_VALUE;
        // Only pair[0] is projected here (end 1), and as the first candidate this axis is taken
        // whatever its overlap.
        long score = measureSpanFrom(pair, 0, 1, a.position, curve.radius, start, scratchF);
        if (score == Integer.MIN_VALUE)
            return null;

        scratchG.set(scratchF);
        bestScore = (int) score;

        // The segment point nearest a's position gives a second candidate axis, limited to
        // scratchF.norm() plus the profile's maxExtent.
        int nearest = scratchF.norm() + curve.maxExtent;
        boolean found = false;
        for (int i = 0; i < pair.length; i++) {
            scratchE.setDifference(pair[i], a.position);
            int dist = scratchE.length();
            if (dist < nearest) {
                nearest = dist;
                scratchI.set(scratchE);
                found = true;
            }
        }
        if (found) {
            scratchI.normalize();
            score = measureSpanFrom(pair, 0, 2, a.position, curve.radius, start, scratchI);
            if (score == Integer.MIN_VALUE)
                return null;

            // Same 256 margin as in alignMulti, measured against the segment normal's score.
            if (score < bestScore + 256 || bestScore == Integer.MIN_VALUE) {
                scratchG.set(scratchI);
                bestScore = (int) score;
            }
        }
        scratchH.set(scratchG);
        // Here the base's sprite b goes first in the result and a second, the reverse of
        // alignMultiFlagged.
        final Result c = obtain(s, scratchH, b, bi, a, ai);
        // pair has exactly the two points pickPair needs; no orientation step comes before it, so
        // the axis keeps the direction set by the flag.
        int na = pickPair(pair, 0, 2, scratchG, firstResults, firstBehind);
        return resolveSingle(c, a, curve, scratchG, na);
    }

    private static Result alignMultiFlagged(final Sprite a, final int ai, final Sprite b, final int bi,
                                            final GridPoint p0, final GridPoint p1, final short flag, final Result s) {
        GridPoint[] points = a.getPoints();
        pair[0] = p0;
        pair[1] = p1;
        GridPoint[] edges = a.getEdges();
        scratchF.set(p1);
        scratchF.subtract(p0);
        scratchF.normalize();
        scratchF.clear();
        scratchF.perpendicular();

        // a's points use its own offsets, and the segment's two points use restPoints.
        offsetsA = a.offsets;
        offsetsB = restPoints;

        // Same precedence as in alignPairFlagged, but here flag 2 forces the flip.
        if (flag == 0 && !a.position.isOnSide(p0, p1) || flag == 2) {
            scratchF.multiply(-1);
        }

        final Curve curve;
        final int start, end, edgeStart, edgeEnd;
        if (a.shape instanceof Layout) {
            Layout layout = (Layout)a.shape;
            curve = layout.profiles[ai];
            start = layout.starts[ai];
            end = layout.starts[ai + 1];
            edgeStart = layout.ends[ai];
            edgeEnd = layout.ends[ai + 1];
        } else {
            curve = a.shape;
            start = 0;
            end = curve.controlPoints.length;
            edgeStart = 0;
            edgeEnd = edges.length;
        }

        bestScore = Integer.MIN_VALUE;
        long score;
        // a's edges are measured against both segment points; the segment normal comes after and
        // replaces the best axis only with a strictly lower score.
        for (int i = edgeStart; i < edgeEnd; i++) {
            score = measureSpanPair(points, start, end, pair, 0, 2, edges[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                scratchG.set(edges[i]);
                bestScore = (int) score;
                // swapped true marks an axis from a's edges, and false marks the segment normal.
                swapped = true;
            }
        }

        // Only pair[0] is projected for the segment here (end 1).
        score = measureSpanPair(points, start, end, pair, 0, 1, scratchF);
        if (score == Integer.MIN_VALUE)
            return null;

        if (score < bestScore) {
            scratchG.set(scratchF);
            bestScore = (int) score;
            swapped = false;
        }

        switch (flag) {
            // Flag 0 orients by the vector from a's centroid to scratchB, which is built from p0 +
            // p1 and scale(2); a positive dot flips scratchG.
            case 0:
                scratchB.set(p0);
                scratchB.add(p1);
                scratchB.scale(2);
                scratchC.set(a.toWorld(curve.centroid));
                scratchA.setDifference(scratchB, scratchC);
                if (scratchG.dot(scratchA) > 0) {
                    scratchG.multiply(-1);
                }
                break;
            case 1:
            case 2:
                // For flags 1 and 2 the axis must agree with scratchF; a perpendicular axis counts
                // as disagreeing and is flipped.
                if (scratchG.dot(scratchF) <= 0) {
                    scratchG.multiply(-1);
                }
                break;
        }

        // As in alignBoth: a's facing points are taken along scratchG, then the segment's along
        // its negation.
        final int na = pickPair(points, start, end, scratchG, firstResults, firstBehind);
        scratchG.multiply(-1);
        final int nb = pickPair(pair, 0, 2, scratchG, secondResults, secondBehind);
        if (na == 1 && nb == 1) {
            return new Result(firstResults[0], secondResults[0], a, b);
        }
        scratchH.set(scratchG);
        scratchH.multiply(-1);
        Result c = obtain(s, scratchH, a, ai, b, bi);
        return resolve(c, scratchG, na, nb, points, start, end, pair, 0, 2);
    }

    // -------------------------------------------------------------
    //  Resolution
    // -------------------------------------------------------------

    private static Result resolve(Result c, final GridPoint axis, final int na, final int nb, final GridPoint[] pointsA,
            final int startA, final int endA, final GridPoint[] pointsB, final int startB, final int endB) {

        // One point on a and two on b: a's point is the single contact, with depth bestScore.
        if (na == 1 && nb == 2) {
            c.setMain(firstResults[0], bestScore, true);
            return c;
        }
        // Two points on a and one on b: b's point is the contact, marked false.
        if (na == 2 && nb == 1) {

            c.setMain(secondResults[0], bestScore, false);
            return c;
        }
        // Two points on each side: the contacts are the inner ends of the span both pairs share
        // across the axis. Example: a's crosses are 0 and 10 and b's are 4 and 20; highA 10 <
        // highB 20 makes a's point at 10 the main contact, and lowA 0 < lowB 4 makes b's point at
        // 4 the alt.
        if (na == 2 && nb == 2) {

            int lowIndexB = 0;
            int lowIndexA = 0;
            long lowA, lowB;
            // Crosses with axis order each pair's points across the axis. lowA and lowB keep the
            // lower cross and lowIndexA and lowIndexB its index; highA and highB keep the higher.
            long highA = lowA = firstResults[0].cross(axis);
            long otherA = firstResults[1].cross(axis);
            if (lowA > otherA) {
                lowA = otherA;
                lowIndexA = 1;
            } else if (lowA < otherA) {
                highA = otherA;
            }
            long highB = lowB = secondResults[0].cross(axis);
            long otherB = secondResults[1].cross(axis);
            if (lowB > otherB) {
                lowB = otherB;
                lowIndexB = 1;
            } else if (highB < otherB) {
                highB = otherB;
            }
            // Each depth is clipAxis's distance for that point minus how far pickPair found it
            // behind its side's lowest point, e.g. 200 and 30 give 170.
            if (highA < highB) {
                final long distance = clipAxis(firstResults[1 - lowIndexA], true, pointsB, startB, endB);
                c.setMain(firstResults[1 - lowIndexA], (int) (distance - firstBehind[1 - lowIndexA]), true);
            } else {
                final long distance = clipAxis(secondResults[1 - lowIndexB], false, pointsA, startA, endA);
                c.setMain(secondResults[1 - lowIndexB], (int) (distance - secondBehind[1 - lowIndexB]), false);
            }
            if (lowA < lowB) {
                final long distance = clipAxis(secondResults[lowIndexB], false, pointsA, startA, endA);
                c.setAlt(secondResults[lowIndexB], (int) (distance - secondBehind[lowIndexB]), false);
            } else {
                final long distance = clipAxis(firstResults[lowIndexA], true, pointsB, startB, endB);
                c.setAlt(firstResults[lowIndexA], (int) (distance - firstBehind[lowIndexA]), true);
            }
            return c;
        }
        // pickPair returns only 1 or 2, and callers return before resolve when both are 1, so only
        // that pair reaches here.
        return null;
    }

    private static Result resolveSingle(Result c, final Sprite b, final Curve curveB, final GridPoint axis, final int na) {
        // One point on the multi-point side: it is the contact, with depth bestScore and flag
        // true.
        if (na == 1) {
            c.setMain(firstResults[0], bestScore, true);
            return c;
        } else if (na == 2) {
            // Flips axis in place, so the caller's axis stays negated. scratchB is b's position
            // moved back by its radius along the flipped axis.
            axis.multiply(-1);
            scratchB.set(b.position);
            scratchB.addScaled(axis, -curveB.radius);
            c.setMain(scratchB, bestScore, false);
            return c;
        }
        return null;
    }

    /**
     * Casts a ray from origin along the axis against the polygon edges of points and
     * returns the signed distance to the nearest hit, or 0 when nothing is hit.
     */
    private static final int clipAxis(final GridPoint origin, final boolean base, final GridPoint[] points, final int start,
            final int end) {
        // The ray is cast only when swapped equals base, that is when origin's shape also supplied
        // the axis, as with a's point and an axis from a's edges; otherwise bestScore itself is
        // returned, e.g. 200.
        if (swapped == base) {
            scratchB.set(origin);
            final GridPoint axis = base ? scratchH : scratchG;
            // The ray runs from origin for bestScore * 1000 along the axis and ends in scratchB.
            scratchB.addScaled(axis, bestScore * 1000);
            // previous starts at the last index, so the first edge tested runs from points[end - 1]
            // to points[start] and closes the polygon.
            int nearest = -1, signed = 0, previous = end - 1;
            for (int i = start; i < end; i++) {
                // The hit point is read from scratchC.
                if (GridPoint.intersect(points[i], points[previous], origin, scratchB, scratchC)) {
                    scratchD.set(origin);
                    scratchD.subtract(scratchC);
                    int length = scratchD.length();
                    // Keeps the hit closest to origin, with nearest -1 meaning no hit yet.
                    if (nearest == -1 || nearest > length) {
                        nearest = length;
                        signed = length;
                        // The distance is negative when the hit lies behind origin relative to
                        // axis.
                        if (axis.dot(scratchD) > 0) {
                            signed = -signed;
                        }
                    }
                }
                previous = i;
            }
            if (nearest == -1)
                return 0;

            return signed;
        }
        return bestScore;
    }

    /** Reuses the given result, takes one from the pool, or creates a new one. */
    private static Result obtain(Result c, final GridPoint axis, final Sprite a, final int ai, final Sprite b, final int bi) {
        // With no result to reuse, the last entry of ResultPool.free is taken and its slot set to
        // null before reset and init; an empty pool allocates a new Result.
        if (c == null) {
            if (ResultPool.freeCount > 0) {
                c = ResultPool.free[--ResultPool.freeCount];
                ResultPool.free[ResultPool.freeCount] = null;
                c.reset();
                c.init(axis, a, ai, b, bi);
            } else {
                c = new Result(axis, a, ai, b, bi);
            }
        } else {
            // A result passed in is cleared and set up again for the new axis and sprites.
            c.clear();
            c.init(axis, a, ai, b, bi);
        }
        return c;
    }

    // -------------------------------------------------------------
    //  Measurement
    //
    //  Both point sets are projected onto ep, widened by their offsets.
    //  The result is the negated larger gap, or Integer.MIN_VALUE when a
    //  gap exceeds the widening.
    // -------------------------------------------------------------

    private static long measureSpanPair(final GridPoint[] pointsA, final int startA, final int endA, final GridPoint[] pointsB,
                                        final int startB, final int endB, final GridPoint axis) {
        // Returns the smaller overlap of the two projected ranges. Example: A spans 0..10 and B
        // spans 8..20 on axis, so biasA = 0 - 20 = -20 and biasB = 8 - 10 = -2, and the result is
        // 2. With all offsets zero, any positive gap returns Integer.MIN_VALUE. Offsets that point
        // outward at the extreme points allow a gap up to their size, which gives a negative score.
        long minA, minB, maxA, maxB, disA, disB, spanA, spanB;
        // Min and max start at the first point, so it lands in the <= branch; spanA changes only
        // when a new minimum point's offset projects negative, and spanB only when a new maximum's
        // projects positive.
        minA = maxA = pointsA[startA].dot(axis);
        spanA = spanB = 0;
        for (int i = startA; i < endA; i++) {
            disA = pointsA[i].dot(axis);
            disB = offsetsA[i].dot(axis);
            if (disA <= minA) {
                minA = disA;
                if (disB < 0) spanA = disB;
            } else if (disA >= maxA) {
                maxA = disA;
                if (disB > 0) spanB = disB;
            }
        }
        minB = maxB = pointsB[startB].dot(axis);
        disA = disB = 0;
        for (int i = startB; i < endB; i++) {
            final long proj = pointsB[i].dot(axis);
            final long offsetProj = offsetsB[i].dot(axis);
            if (proj <= minB) {
                minB = proj;
                if (offsetProj < 0) disA = offsetProj;
            } else if (proj >= maxB) {
                maxB = proj;
                if (offsetProj > 0) disB = offsetProj;
            }
        }
        // bondA is the larger outward widening on the side of A's min and B's max, as a
        // non-positive number, and bondB is the same for B's min and A's max; a gap on either side
        // beyond its widening separates the sets.
        final long bondA = Math.min(spanA, -disB);
        final long bondB = Math.min(disA, -spanB);
        final long biasA = minA - maxB;
        final long biasB = minB - maxA;
        if (biasA > -bondA || biasB > -bondB) return Integer.MIN_VALUE;

        if (biasA > biasB) return -biasA;
        return -biasB;
    }

    private static long measureSpanFrom(final GridPoint[] pointsA, final int startA, final int endA, final GridPoint center,
            final int radius, final int startB, final GridPoint axis) {
        long minA, maxA, disA, disB, spanA, spanB;
        minA = maxA = pointsA[startA].dot(axis);
        spanA = spanB = 0;
        for (int i = startA; i < endA; i++) {
            disA = pointsA[i].dot(axis);
            disB = offsetsA[i].dot(axis);
            if (disA <= minA) {
                minA = disA;
                if (disB < 0) spanA = disB;
            } else if (disA >= maxA) {
                maxA = disA;
                if (disB > 0) spanB = disB;
            }
        }
        // B is the disc centre plus or minus radius on the axis. Example with zero offsets: A
        // spans 0..10, and a centre at 18 with radius 10 gives minB 8 and biasB -2, so the score
        // is 2; a centre at 25 gives biasB 5 and Integer.MIN_VALUE.
        long minB = center.dot(axis) - radius;
        final long maxB = center.dot(axis) + radius;
        disA = disB = 0;
        // The single offset widens the max side when positive and the min side when negative.
        final long offsetProj = offsetsB[startB].dot(axis);
        if (offsetProj < 0) disA = offsetProj;
        else disB = offsetProj;
        final long bondA = Math.min(spanA, -disB);
        final long bondB = Math.min(disA, -spanB);
        final long biasA = minA - maxB;
        final long biasB = minB - maxA;
        if (biasA > -bondA || biasB > -bondB) return Integer.MIN_VALUE;

        if (biasA > biasB) return -biasA;
        return -biasB;
    }

    private static int pickPair(final GridPoint[] points, int start, final int end, final GridPoint axis,
            final GridPoint[] picked, final int[] behind) {
        // Needs at least two points starting at start. It finds the lowest and second-lowest
        // projections on axis. behind[0] is always 0, and behind[1] holds how far the second point
        // lies behind the lowest, e.g. projections 100 and 130 give 30.
        int low = start;
        int second = start + 1;
        long lowValue, secondValue, value;
        lowValue = points[low].dot(axis);
        secondValue = points[second].dot(axis);
        // Orders the first two points so that low holds the lower projection; on a tie start stays
        // low.
        if (secondValue < lowValue) {
            value = lowValue;
            lowValue = secondValue;
            secondValue = value;
            low = second;
            second = start;
        }
        for (int j = start + 2; j < end; j++) {
            value = points[j].dot(axis);
            // A value equal to lowValue does not replace low but may become the second point.
            if (value < lowValue) {
                secondValue = lowValue;
                second = low;
                lowValue = value;
                low = j;
            } else {
                if (value < secondValue) {
                    secondValue = value;
                    second = j;
                }
            }
        }

        behind[0] = 0;
        picked[0] = points[low];

        // the second lowest point counts only when it lies within the margin
        // of the lowest one
        if (secondValue < (int)lowValue + Math.max(1 << 14, bestScore)) {
            behind[1] = (int)(secondValue - lowValue);
            picked[1] = points[second];
            return 2;
        }
        return 1;
    }
}
