package at.rennevik.align;

import at.rennevik.align.util.GridPoint;

public final class Aligner {

    /**
     * Every scratch vector and state field below is static and shared, so the class is not
     * reentrant. Each call overwrites what the previous call left in them, including any vector it
     * returned.
     */
    private static final GridPoint arefA = new GridPoint();
    private static final GridPoint arefB = new GridPoint();
    private static final GridPoint arefC = new GridPoint();
    private static final GridPoint arefD = new GridPoint();
    private static final GridPoint arefE = new GridPoint();
    private static final GridPoint arefF = new GridPoint();
    private static final GridPoint scratchG = new GridPoint();
    private static final GridPoint scratchH = new GridPoint();
    private static final GridPoint scratchI = new GridPoint();
    private static final GridPoint scratchJ = new GridPoint();

    /** true when the best axis came from the first sprite's edges */
    private static boolean swapped = false;
    /**
     * Integer.MIN_VALUE means no axis has been scored yet. pickPair, resolve, resolveSingle and
     * clipAxis read the final value, so it must be settled before they run.
     */
    private static int bestScore = 0;

    private static final GridPoint[] firstResults = new GridPoint[2];
    private static final GridPoint[] secondResults = new GridPoint[2];
    private static final int[] firstIndices = new int[2];
    private static final int[] secondIndices = new int[2];
    private static final GridPoint[] pair = new GridPoint[2];
    private static final GridPoint[] restPoints = new GridPoint[2];
    /**
     * measureSpanPair and measureSpanFrom read these fields instead of taking parameters, so every
     * caller sets both right before measuring.
     */
    private static GridPoint[] offsetsA, offsetsB;

    static {
        restPoints[0] = new GridPoint();
        restPoints[1] = new GridPoint();
    }

    public static Result align(final Sprite a, final Sprite b) {
        Result s = a.findHit(b);
        // A blocked hit stops alignment before any axis is tried.
        if (s != null && s.blocked)
            return null;

        if (a.shape.controlPoints.length > 1) {
            if (b.shape.controlPoints.length > 1)
                return alignBoth(a, 0, b, 0, s);
            return alignMulti(a, 0, b, 0, s);
        }
        if (b.shape.controlPoints.length > 1) {
            // alignMulti takes the multi-point sprite first, so the roles swap and b becomes the
            // result's first sprite.
            return alignMulti(b, 0, a, 0, s);
        }
        return alignPair(a, 0, b, 0, s);
    }

    public static Result alignAt(final Sprite a, final int i, final Sprite b, final int j) {
        Result s = a.findHitWith(i, b, j);
        if (s != null && s.blocked)
            return null;

        boolean multiA;
        // For a Layout, only profile i decides the arm; other shapes ignore i.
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

    protected static Result alignToBase(final Sprite a, final Base o, final int idx) {
        Result s = o.checkHit(a, 0, idx);
        if (s != null && s.blocked)
            return null;

        Result c;
        if (a.shape.controlPoints.length > 1) {
            c = alignMultiFlagged(a, 0, o.getOther(), idx, o.firstPoints[idx], o.secondPoints[idx], o.flags[idx], s);
        } else {
            c = alignPairFlagged(a, 0, o.getOther(), idx, o.firstPoints[idx], o.secondPoints[idx], o.flags[idx], s);
        }
        // A new or pooled result replaces the one stored in o.
        if (c != s)
            o.setResult(c);
        // There is no contact now although o held a hit, so that hit is no longer marked blocked.
        if (c == null && s != null)
            s.blocked = false;
        return c;
    }

    protected static Result alignSpriteBase(final Sprite a, final int i, final Base o, final int idx) {
        Result s = o.checkHit(a, i, idx);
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
            c = alignMultiFlagged(a, i, o.getOther(), idx, o.firstPoints[idx], o.secondPoints[idx], o.flags[idx], s);
        } else {
            c = alignPairFlagged(a, i, o.getOther(), idx, o.firstPoints[idx], o.secondPoints[idx], o.flags[idx], s);
        }
        if (c != s)
            o.setResult(c);
        if (c == null && s != null)
            s.blocked = false;
        return c;
    }

    protected static GridPoint pickAxis(final Base o, final int idx, final int x, final int y, final int x2,
            final int y2) {
        pair[0] = o.firstPoints[idx];
        pair[1] = o.secondPoints[idx];
        arefF.set(pair[1]);
        arefF.subtract(pair[0]);
        arefF.normalize();
        arefF.clear();
        arefF.perpendicular();
        arefB.set(x, y);
        arefC.set(x2, y2);
        bestScore = Integer.MIN_VALUE;
        long r1 = arefF.cross(pair[0]);
        long r2 = arefF.cross(pair[1]);
        long r3 = arefF.cross(arefB);
        long sa = r1 - r3;
        long sb = r2 - r3;
        // Continues only when r3 lies strictly between r1 and r2; equality on either side returns
        // null.
        if ((sa > 0 && sb < 0) || (sa < 0 && sb > 0)) {
            sa = arefF.dot(pair[0]);
            sb = arefF.dot(arefB);
            long sc = arefF.dot(arefC);
            sb -= sa;
            sc -= sa;
            // The two points must lie on opposite sides of p0 along arefF, with the second more
            // than 32 beyond it. The returned arefF is shared and holds only until the next call.
            if ((sb > 0 && sc < -32) || (sb < 0 && sc > 32)) {
                arefF.setOffset(sb);
                return arefF;
            }
        }
        return null;
    }

    protected static GridPoint sweep(final Sprite a, final int tx, final int ty) {

        if (a.shape.controlPoints.length > 1) {
            GridPoint[] points = a.getPoints();
            GridPoint[] eds = a.getEdges();
            offsetsA = a.offsets;
            offsetsB = restPoints;

            arefB.set(tx, ty);
            bestScore = Integer.MIN_VALUE;
            for (int i = 0; i < eds.length; i++) {
                long score = measureSpanFrom(points, 0, points.length, arefB, 0, 0, eds[i]);
                // Any negative score, not only Integer.MIN_VALUE, ends the sweep with null.
                if (score < 0)
                    return null;

                if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                    scratchG.set(eds[i]);
                    bestScore = (int) score;
                }
            }
            arefC.set(a.toWorld(a.shape.centroid));
            arefA.setDifference(arefB, arefC);
            // After this flip the axis has no positive component from the centroid toward the
            // target.
            if (scratchG.dot(arefA) > 0) {
                scratchG.multiply(-1);
            }
            scratchG.setOffset((long) bestScore);
            return scratchG;
        }
        arefE.set(a.position);
        arefE.x -= tx;
        arefE.y -= ty;
        int d = arefE.length();
        // d != 0 avoids returning a zero-length direction when the target sits on the position.
        // arefE is the unnormalised offset from target to position, shared with later calls.
        if (d - a.shape.radius <= 0 && d != 0) {
            return arefE;
        }
        return null;
    }

    /** Two single-point shapes: the axis is the line between their positions. */
    private static Result alignPair(final Sprite a, final int ai, final Sprite b, final int bi, final Result s) {
        arefE.set(a.position);
        arefE.subtract(b.position);

        final Curve conA, conB;
        final int idxA, idxB;
        if (a.shape instanceof Layout) {
            conA = ((Layout)a.shape).profiles[ai];
            idxA = ((Layout)a.shape).starts[ai];
        } else {
            conA = a.shape;
            idxA = 0;
        }

        if (b.shape instanceof Layout) {
            conB = ((Layout)b.shape).profiles[bi];
            idxB = ((Layout)b.shape).starts[bi];
        } else {
            conB = b.shape;
            idxB = 0;
        }

        long scoreA = a.offsets[idxA].dot(arefE);
        long scoreB = b.offsets[idxB].dot(arefE);

        final int distance = arefE.length();
        final long slice = distance;
        final int dist = distance;
        // Coincident positions give no direction, and slice would be zero in the division below.
        if (distance == 0) return null;

        // Shift binds looser than unary minus and addition, so this is ((scoreB - scoreA) << 12) /
        // slice, floored at 0.
        final long mn = Math.max((-scoreA + scoreB << 12) / slice, 0);
        // rad is the gap between the two circles. Distance 100 with radii 60 and 50 gives -10,
        // which is stored below as depth 10.
        final int rad = dist - conA.radius - conB.radius;
        if (rad > mn) return null;

        arefE.divide(dist);
        arefB.set(a.position);
        arefB.addScaled(arefE, -conA.radius);
        Result c = obtain(s, arefE, a, ai, b, bi);
        c.setMain(arefB, -rad, true);
        return c;
    }

    /**
     * A multi-point shape against a single-point shape: tries every edge of
     * the first and the direction to its closest point.
     */
    private static Result alignMulti(final Sprite a, final int ai, final Sprite b, final int bi, final Result s) {
        GridPoint[] points = a.getPoints();
        GridPoint[] eds = a.getEdges();
        offsetsA = a.offsets;
        offsetsB = b.offsets;

        final Curve conA, conB;
        final int idxA, idxE;
        final int idxB, idxEB, idxEEB;
        if (a.shape instanceof Layout) {
            Layout layer = (Layout)a.shape;
            conA = layer.profiles[ai];
            idxA = layer.starts[ai];
            // starts and ends each need one more entry than profiles. Profile ai owns points
            // starts[ai]..starts[ai + 1] - 1 and edges ends[ai]..ends[ai + 1] - 1.
            idxE = layer.starts[ai + 1];
            idxEB = layer.ends[ai];
            idxEEB = layer.ends[ai + 1];
        } else {
            conA = a.shape;
            idxA = 0;
            idxE = conA.controlPoints.length;
            idxEB = 0;
            idxEEB = eds.length;
        }

        if (b.shape instanceof Layout) {
            Layout layer = (Layout)b.shape;
            conB = layer.profiles[bi];
            idxB = layer.starts[bi];
        } else {
            conB = b.shape;
            idxB = 0;
        }

        bestScore = Integer.MIN_VALUE;
        for (int i = idxEB; i < idxEEB; i++) {
            long score = measureSpanFrom(points, idxA, idxE, b.position, conB.radius, idxB, eds[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                scratchG.set(eds[i]);
                bestScore = (int) score;
            }
        }

        // Only vertices nearer than the two extents combined count; if none qualifies, the vertex
        // axis is skipped.
        int mn = b.shape.maxExtent + a.shape.maxExtent;
        boolean dirty = false;
        for (int j = idxA; j < idxE; j++) {
            arefE.setDifference(points[j], b.position);
            int dist = arefE.length();
            if (dist < mn) {
                mn = dist;
                scratchI.set(arefE);
                dirty = true;
            }
        }

        if (dirty) {
            scratchI.normalize();
            long score = measureSpanFrom(points, idxA, idxE, b.position, conB.radius, idxB, scratchI);
            if (score == Integer.MIN_VALUE)
                return null;

            // The closest-vertex axis wins even when its score is up to 255 worse than the best
            // edge.
            if (score < bestScore + 256 || bestScore == Integer.MIN_VALUE) {
                scratchG.set(scratchI);
                bestScore = (int) score;
            }
        }

        arefB.set(a.toWorld(conA.centroid));
        arefC.set(b.toWorld(conB.centroid));
        arefA.setDifference(arefC, arefB);
        // After this flip the axis has no positive component from a's centroid toward b's, so
        // pickPair finds a's points facing b.
        if (scratchG.dot(arefA) > 0) {
            scratchG.multiply(-1);
        }

        // scratchH holds a separate copy of the axis for the result, because resolveSingle flips
        // scratchG afterwards.
        scratchH.set(scratchG);
        final Result c = obtain(s, scratchH, a, ai, b, bi);
        int na = pickPair(points, idxA, idxE, scratchG, firstResults, firstIndices);
        return resolveSingle(c, b, conB, scratchG, na);
    }

    private static Result alignBoth(final Sprite a, final int ai, final Sprite b, final int bi, final Result s) {

        GridPoint[] as = a.getPoints();
        GridPoint[] bs = b.getPoints();
        GridPoint[] eda = a.getEdges();
        GridPoint[] edb = b.getEdges();
        offsetsA = a.offsets;
        offsetsB = b.offsets;

        final Curve conA, conB;
        final int idxA, idxEA;
        final int idxB, idxEB;
        final int idxEA2, idxEEA2;
        final int idxEB2, idxEEB2;
        if (a.shape instanceof Layout) {
            Layout layer = (Layout)a.shape;
            conA = layer.profiles[ai];
            idxA = layer.starts[ai];
            idxEA = layer.starts[ai + 1];
            idxEA2 = layer.ends[ai];
            idxEEA2 = layer.ends[ai + 1];
        } else {
            conA = a.shape;
            idxA = 0;
            idxEA = conA.controlPoints.length;
            idxEA2 = 0;
            idxEEA2 = eda.length;
        }

        if (b.shape instanceof Layout) {
            Layout layer = (Layout)b.shape;
            conB = layer.profiles[bi];
            idxB = layer.starts[bi];
            idxEB = layer.starts[bi + 1];
            idxEB2 = layer.ends[bi];
            idxEEB2 = layer.ends[bi + 1];
        } else {
            conB = b.shape;
            idxB = 0;
            idxEB = conB.controlPoints.length;
            idxEB2 = 0;
            idxEEB2 = edb.length;
        }

        bestScore = Integer.MIN_VALUE;
        long score;
        long axis = 0;
        long bestConviction = 0;
        scratchJ.setDifference(a.velocity, b.velocity);
        for (int i = idxEA2; i < idxEEA2; i++) {
            score = measureSpanPair(as, idxA, idxEA, bs, idxB, idxEB, eda[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                // Below 320, a candidate also needs |edge × relative velocity| at least as large
                // as the best so far. If it has that, it replaces the best even with a higher
                // score.
                if (score < 320) {
                    axis = Math.abs(eda[i].cross(scratchJ));
                    if (axis < bestConviction)
                        continue;

                    bestConviction = axis;
                }

                scratchG.set(eda[i]);
                bestScore = (int) score;
                swapped = true;
            } else if (score < 320) {
                axis = Math.abs(eda[i].cross(scratchJ));
                if (axis < bestConviction)
                    continue;

                bestConviction = axis;
                scratchG.set(eda[i]);
                bestScore = (int) score;
                swapped = true;
            }
        }

        // An edge of b replaces the best only with a strictly lower score or through the 320 rule,
        // so ties keep a's axis.
        for (int i = idxEB2; i < idxEEB2; i++) {
            score = measureSpanPair(as, idxA, idxEA, bs, idxB, idxEB, edb[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore) {
                if (score < 320) {
                    axis = Math.abs(edb[i].cross(scratchJ));
                    if (axis < bestConviction)
                        continue;
                    bestConviction = axis;
                }

                scratchG.set(edb[i]);
                bestScore = (int) score;
                swapped = false;
            } else if (score < 320) {
                axis = Math.abs(edb[i].cross(scratchJ));
                if (axis < bestConviction)
                    continue;

                bestConviction = axis;
                scratchG.set(edb[i]);
                bestScore = (int) score;
                swapped = false;
            }
        }

        arefB.set(a.toWorld(conA.centroid));
        arefC.set(b.toWorld(conB.centroid));
        arefA.setDifference(arefC, arefB);
        if (scratchG.dot(arefA) > 0) {
            scratchG.multiply(-1);
        }

        int na = pickPair(as, idxA, idxEA, scratchG, firstResults, firstIndices);
        // b's points are looked up from the opposite side, so the axis is negated in place;
        // scratchH undoes this for the result.
        scratchG.multiply(-1);
        int nb = pickPair(bs, idxB, idxEB, scratchG, secondResults, secondIndices);
        // With one deepest point on each side, the result is built straight from the two points,
        // and s is not reused.
        if (na == 1 && nb == 1) {
            Result c = new Result(firstResults[0], secondResults[0], a, b);
            return c;
        }
        scratchH.set(scratchG);
        scratchH.multiply(-1);
        Result c = obtain(s, scratchH, a, ai, b, bi);
        return resolve(c, scratchG, na, nb, as, idxA, idxEA, bs, idxB, idxEB);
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
        pair[1] = p1;
        arefF.set(p1);
        arefF.subtract(p0);
        arefF.normalize();
        arefF.clear();
        arefF.perpendicular();

        offsetsA = restPoints;
        offsetsB = a.offsets;

        // && binds tighter than ||. Flag 1 always flips, flag 0 flips only when isOnSide is false
        // for a's position, and flag 2 never flips here.
        if (flag == 0 && !a.position.isOnSide(p0, p1) || flag == 1) {
            arefF.multiply(-1);
        }

        final Curve con;
        final int idx;
        if (a.shape instanceof Layout) {
            con = ((Layout)a.shape).profiles[ai];
            idx = ((Layout)a.shape).starts[ai];
        } else {
            con = a.shape;
            idx = 0;
        }

        bestScore = Integer.MIN_VALUE;
        // With end index 1, only p0 is projected for the edge's own axis.
        long score = measureSpanFrom(pair, 0, 1, a.position, con.radius, idx, arefF);
        if (score == Integer.MIN_VALUE)
            return null;

        scratchG.set(arefF);
        bestScore = (int) score;

        int mn = arefF.norm() + con.maxExtent;
        boolean dirty = false;
        for (int i = 0; i < pair.length; i++) {
            arefE.setDifference(pair[i], a.position);
            int dist = arefE.length();
            if (dist < mn) {
                mn = dist;
                scratchI.set(arefE);
                dirty = true;
            }
        }
        if (dirty) {
            scratchI.normalize();
            // Both endpoints are projected for the vertex axis.
            score = measureSpanFrom(pair, 0, 2, a.position, con.radius, idx, scratchI);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore + 256 || bestScore == Integer.MIN_VALUE) {
                scratchG.set(scratchI);
                bestScore = (int) score;
            }
        }
        scratchH.set(scratchG);
        // The base edge's sprite is the result's first sprite and a the second, the reverse of the
        // other arms.
        final Result c = obtain(s, scratchH, b, bi, a, ai);
        int na = pickPair(pair, 0, 2, scratchG, firstResults, firstIndices);
        return resolveSingle(c, a, con, scratchG, na);
    }

    private static Result alignMultiFlagged(final Sprite a, final int ai, final Sprite b, final int bi,
                                            final GridPoint p0, final GridPoint p1, final short flag, final Result s) {
        GridPoint[] pts = a.getPoints();
        pair[0] = p0;
        pair[1] = p1;
        GridPoint[] eds = a.getEdges();
        arefF.set(p1);
        arefF.subtract(p0);
        arefF.normalize();
        arefF.clear();
        arefF.perpendicular();

        offsetsA = a.offsets;
        offsetsB = restPoints;

        // Same rule as the pair arm, except that here flag 2 forces the flip and flag 1 does not.
        if (flag == 0 && !a.position.isOnSide(p0, p1) || flag == 2) {
            arefF.multiply(-1);
        }

        final Curve con;
        final int idxA, idxE, idxEB, idxEEB;
        if (a.shape instanceof Layout) {
            Layout layer = (Layout)a.shape;
            con = layer.profiles[ai];
            idxA = layer.starts[ai];
            idxE = layer.starts[ai + 1];
            idxEB = layer.ends[ai];
            idxEEB = layer.ends[ai + 1];
        } else {
            con = a.shape;
            idxA = 0;
            idxE = con.controlPoints.length;
            idxEB = 0;
            idxEEB = eds.length;
        }

        bestScore = Integer.MIN_VALUE;
        long score;
        for (int i = idxEB; i < idxEEB; i++) {
            score = measureSpanPair(pts, idxA, idxE, pair, 0, 2, eds[i]);
            if (score == Integer.MIN_VALUE)
                return null;

            if (score < bestScore || bestScore == Integer.MIN_VALUE) {
                scratchG.set(eds[i]);
                bestScore = (int) score;
                swapped = true;
            }
        }

        score = measureSpanPair(pts, idxA, idxE, pair, 0, 1, arefF);
        if (score == Integer.MIN_VALUE)
            return null;

        // The base edge's own axis replaces an edge of a only with a strictly lower score.
        if (score < bestScore) {
            scratchG.set(arefF);
            bestScore = (int) score;
            swapped = false;
        }

        switch (flag) {
            case 0:
                arefB.set(p0);
                arefB.add(p1);
                arefB.scale(2);
                arefC.set(a.toWorld(con.centroid));
                arefA.setDifference(arefB, arefC);
                if (scratchG.dot(arefA) > 0) {
                    scratchG.multiply(-1);
                }
                break;
            case 1:
            case 2:
                // For flags 1 and 2 the axis must agree with arefF; a perpendicular axis counts as
                // disagreeing and is flipped.
                if (scratchG.dot(arefF) <= 0) {
                    scratchG.multiply(-1);
                }
                break;
        }

        final int na = pickPair(pts, idxA, idxE, scratchG, firstResults, firstIndices);
        scratchG.multiply(-1);
        final int nb = pickPair(pair, 0, 2, scratchG, secondResults, secondIndices);
        if (na == 1 && nb == 1) {
            Result c = new Result(firstResults[0], secondResults[0], a, b);
            return c;
        }
        scratchH.set(scratchG);
        scratchH.multiply(-1);
        Result c = obtain(s, scratchH, a, ai, b, bi);
        return resolve(c, scratchG, na, nb, pts, idxA, idxE, pair, 0, 2);
    }

    // -------------------------------------------------------------
    //  Resolution
    // -------------------------------------------------------------

    private static Result resolve(Result c, final GridPoint bk, final int na, final int nb, final GridPoint[] phA,
            final int sfA, final int seA, final GridPoint[] phB, final int sfB, final int seB) {

        // The counts come from pickPair: 1 is a single deepest point, 2 means a second point lies
        // within the margin. Any other combination, including 1 and 1, returns null.
        if (na == 1 && nb == 2) {
            c.setMain(firstResults[0], bestScore, true);
            return c;
        }
        if (na == 2 && nb == 1) {

            c.setMain(secondResults[0], bestScore, false);
            return c;
        }
        if (na == 2 && nb == 2) {

            int ib = 0;
            int ia = 0;
            long ra, rb;
            // Crosses with bk order each pair's points across the axis. ra and rb keep the lower
            // cross and ia and ib its index; rzs and rbs keep the higher.
            long rzs = ra = firstResults[0].cross(bk);
            long sas = firstResults[1].cross(bk);
            if (ra > sas) {
                ra = sas;
                ia = 1;
            } else if (ra < sas) {
                rzs = sas;
            }
            long rbs = rb = secondResults[0].cross(bk);
            long sbs = secondResults[1].cross(bk);
            if (rb > sbs) {
                rb = sbs;
                ib = 1;
            } else if (rbs < sbs) {
                rbs = sbs;
            }
            if (rzs < rbs) {
                final long dis = clipAxis(firstResults[1 - ia], true, phB, sfB, seB);
                // The depth is the clipped distance minus how far the chosen point lies behind its
                // set's lowest point.
                c.setMain(firstResults[1 - ia], (int) (dis - firstIndices[1 - ia]), true);
            } else {
                final long dis = clipAxis(secondResults[1 - ib], false, phA, sfA, seA);
                c.setMain(secondResults[1 - ib], (int) (dis - secondIndices[1 - ib]), false);
            }
            if (ra < rb) {
                final long dis = clipAxis(secondResults[ib], false, phA, sfA, seA);
                c.setAlt(secondResults[ib], (int) (dis - secondIndices[ib]), false);
            } else {
                final long dis = clipAxis(firstResults[ia], true, phB, sfB, seB);
                c.setAlt(firstResults[ia], (int) (dis - firstIndices[ia]), true);
            }
            return c;
        }
        return null;
    }

    private static Result resolveSingle(Result c, final Sprite b, final Curve conB, final GridPoint bk, final int na) {
        if (na == 1) {
            c.setMain(firstResults[0], bestScore, true);
            return c;
        } else if (na == 2) {
            // Flips bk in place, so the caller's axis stays negated. arefB is b's position moved
            // back by its radius along the flipped axis.
            bk.multiply(-1);
            arefB.set(b.position);
            arefB.addScaled(bk, -conB.radius);
            c.setMain(arefB, bestScore, false);
            return c;
        }
        return null;
    }

    /**
     * Casts a ray from ep along the axis against the polygon edges of phA and
     * returns the signed distance to the nearest hit, or 0 when nothing is hit.
     */
    private static final int clipAxis(final GridPoint ep, final boolean base, final GridPoint[] phA, final int sfA,
            final int seA) {
        // Clipping happens only when swapped equals base; otherwise bestScore is returned
        // unchanged.
        if (swapped == base) {
            arefB.set(ep);
            final GridPoint vel = base ? scratchH : scratchG;
            // The ray runs bestScore * 1000 along the axis, computed in int arithmetic.
            arefB.addScaled(vel, bestScore * 1000);
            // ins starts at the last index, so the first edge tested runs from phA[seA - 1] to
            // phA[sfA] and closes the polygon.
            int dt = -1, dis = 0, ins = seA - 1;
            boolean vic;
            for (int i = sfA; i < seA; i++) {
                // The hit point is read from arefC.
                if (vic = GridPoint.intersect(phA[i], phA[ins], ep, arefB, arefC)) {
                    arefD.set(ep);
                    arefD.subtract(arefC);
                    int sra = arefD.length();
                    if (dt == -1 || dt > sra) {
                        dt = sra;
                        dis = sra;
                        // The distance is negative when the hit lies behind ep relative to vel.
                        if (vel.dot(arefD) > 0) {
                            dis = -dis;
                        }
                    }
                }
                ins = i;
            }
            if (dt == -1)
                return 0;

            return dis;
        }
        return bestScore;
    }

    /** Reuses the given result, takes one from the pool, or creates a new one. */
    private static Result obtain(Result c, final GridPoint bk, final Sprite a, final int ai, final Sprite b, final int bi) {
        if (c == null) {
            // Results are taken from the top of the pool, and the slot is nulled so the pool no
            // longer refers to the handed-out one.
            if (ResultPool.freeCount > 0) {
                c = ResultPool.free[--ResultPool.freeCount];
                ResultPool.free[ResultPool.freeCount] = null;
                c.reset();
                c.init(bk, a, ai, b, bi);
            } else {
                c = new Result(bk, a, ai, b, bi);
            }
        } else {
            c.clear();
            c.init(bk, a, ai, b, bi);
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

    private static long measureSpanPair(final GridPoint[] phA, final int sfA, final int seA, final GridPoint[] phB,
                                        final int sfB, final int seB, final GridPoint ep) {
        // Returns the smaller overlap of the two projected ranges. Example: A spans 0..10 and B
        // spans 8..20 on ep, so biasA = 0 - 20 = -20 and biasB = 8 - 10 = -2, and the result is 2.
        // With all offsets zero, any positive gap returns Integer.MIN_VALUE. Offsets that point
        // outward at the extreme points allow a gap up to their size, which gives a negative
        // score.
        long minA, minB, maxA, maxB, disA, disB, spanA, spanB;
        // Seeding from the first point makes the loop's first pass take the <= branch, so that
        // point's offset is counted for the low end.
        minA = maxA = phA[sfA].dot(ep);
        spanA = spanB = 0;
        for (int i = sfA; i < seA; i++) {
            disA = phA[i].dot(ep);
            disB = offsetsA[i].dot(ep);
            if (disA <= minA) {
                minA = disA;
                if (disB < 0) spanA = disB;
            } else if (disA >= maxA) {
                maxA = disA;
                if (disB > 0) spanB = disB;
            }
        }
        minB = maxB = phB[sfB].dot(ep);
        disA = disB = 0;
        for (int i = sfB; i < seB; i++) {
            final long te = phB[i].dot(ep);
            final long mr = offsetsB[i].dot(ep);
            if (te <= minB) {
                minB = te;
                if (mr < 0) disA = mr;
            } else if (te >= maxB) {
                maxB = te;
                if (mr > 0) disB = mr;
            }
        }
        final long bondA = Math.min(spanA, -disB);
        final long bondB = Math.min(disA, -spanB);
        final long biasA = minA - maxB;
        final long biasB = minB - maxA;
        if (biasA > -bondA || biasB > -bondB) return Integer.MIN_VALUE;

        if (biasA > biasB) return -biasA;
        return -biasB;
    }

    private static long measureSpanFrom(final GridPoint[] phA, final int sfA, final int seA, final GridPoint me,
            final int ra, final int sfB, final GridPoint ep) {
        long minA, maxA, disA, disB, spanA, spanB;
        minA = maxA = phA[sfA].dot(ep);
        spanA = spanB = 0;
        for (int i = sfA; i < seA; i++) {
            disA = phA[i].dot(ep);
            disB = offsetsA[i].dot(ep);
            if (disA <= minA) {
                minA = disA;
                if (disB < 0) spanA = disB;
            } else if (disA >= maxA) {
                maxA = disA;
                if (disB > 0) spanB = disB;
            }
        }
        long tB = me.dot(ep) - ra;
        final long xB = me.dot(ep) + ra;
        disA = disB = 0;
        final long te = offsetsB[sfB].dot(ep);
        if (te < 0) disA = te;
        else disB = te;
        final long bondA = Math.min(spanA, -disB);
        final long bondB = Math.min(disA, -spanB);
        final long biasA = minA - xB;
        final long biasB = tB - maxA;
        if (biasA > -bondA || biasB > -bondB) return Integer.MIN_VALUE;

        if (biasA > biasB) return -biasA;
        return -biasB;
    }

    private static int pickPair(final GridPoint[] phA, int sfA, final int seA, final GridPoint ep,
            final GridPoint[] pts, final int[] idx) {
        // Needs at least two points starting at sfA. It finds the lowest and second-lowest
        // projections on ep. idx[0] is always 0, and idx[1] holds how far the second point lies
        // behind the lowest, e.g. projections 100 and 130 give 30.
        int ini = sfA;
        int ins = sfA + 1;
        long te, mr, span;
        te = phA[ini].dot(ep);
        mr = phA[ins].dot(ep);
        if (mr < te) {
            span = te;
            te = mr;
            mr = span;
            ini = ins;
            ins = sfA;
        }
        for (int j = sfA + 2; j < seA; j++) {
            span = phA[j].dot(ep);
            if (span < te) {
                mr = te;
                ins = ini;
                te = span;
                ini = j;
            } else {
                if (span < mr) {
                    mr = span;
                    ins = j;
                }
            }
        }

        idx[0] = 0;
        pts[0] = phA[ini];

        // the second lowest point counts only when it lies within the margin
        // of the lowest one
        if (mr < (int)te + Math.max(1 << 14, bestScore)) {
            idx[1] = (int)(mr - te);
            pts[1] = phA[ins];
            return 2;
        }
        return 1;
    }
}
