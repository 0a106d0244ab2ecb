package org.teldetia.voronoi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.teldetia.voronoi.model.Point;
import org.teldetia.voronoi.model.Triangle;

/**
 * Delaunay triangulation (the dual of the Voronoi diagram) of points of the plane, built by
 * Bowyer-Watson insertion. The three corners of the starting triangle lie infinitely far away in
 * fixed directions, so the result covers the whole convex hull of the points.
 */
public class Voronoi {

    /**
     * Directions of the three corners at infinity, counter-clockwise; odd angles, so that edges of
     * gridded data are not parallel to them.
     */
    private static final double[] FAR_ANGLES = {Math.toRadians(97.3), Math.toRadians(217.3), Math.toRadians(337.3)};

    private final List<Point> points;

    private double[] xs;
    private double[] ys;
    private int n;

    public Voronoi(List<Point> points) {
        this.points = points;
    }

    /**
     * Triangles of the points' x, y whose circumcircles hold no other point. Points at the same
     * place count once; fewer than three distinct points, or all on one line, give no triangles.
     */
    public List<Triangle> triangulate() {
        Map<String, Point> unique = new LinkedHashMap<>();
        for (Point point : points) {
            unique.putIfAbsent(point.getId(), point);
        }
        List<Point> sorted = new ArrayList<>(unique.values());
        // Inserting from left to right lets triangles whose circle lies left of the current point
        // be set aside for good.
        sorted.sort(Comparator.comparingDouble(Point::getX).thenComparingDouble(Point::getY));
        n = sorted.size();
        List<Triangle> ans = new ArrayList<>();
        if (n < 3) {
            return ans;
        }
        xs = new double[n];
        ys = new double[n];
        for (int i = 0; i < n; i++) {
            xs[i] = sorted.get(i).getX();
            ys[i] = sorted.get(i).getY();
        }

        List<Tri> open = new ArrayList<>();
        List<Tri> closed = new ArrayList<>();
        open.add(new Tri(n, n + 1, n + 2));
        for (int p = 0; p < n; p++) {
            List<Tri> bad = new ArrayList<>();
            List<Tri> kept = new ArrayList<>();
            for (Tri t : open) {
                if (t.contains(p)) {
                    bad.add(t);
                } else if (t.finite && xs[p] - t.cx > t.r * (1 + 1e-9)) {
                    closed.add(t);
                } else {
                    kept.add(t);
                }
            }
            // The cavity's border: edges of exactly one bad triangle. Each joins the new point in a
            // new triangle, in the bad triangle's turning order.
            Set<Long> edges = new HashSet<>();
            for (Tri t : bad) {
                for (int k = 0; k < 3; k++) {
                    edges.add(edgeKey(t.v[k], t.v[(k + 1) % 3]));
                }
            }
            for (Tri t : bad) {
                for (int k = 0; k < 3; k++) {
                    int a = t.v[k];
                    int b = t.v[(k + 1) % 3];
                    if (!edges.contains(edgeKey(b, a))) {
                        kept.add(new Tri(a, b, p));
                    }
                }
            }
            open = kept;
        }
        closed.addAll(open);

        for (Tri t : closed) {
            if (t.finite) {
                ans.add(new Triangle(sorted.get(t.v[0]), sorted.get(t.v[1]), sorted.get(t.v[2])));
            }
        }
        return ans;
    }

    private long edgeKey(int a, int b) {
        return (long) a * (n + 3) + b;
    }

    private double orient(int a, int b, int p) {
        return (xs[b] - xs[a]) * (ys[p] - ys[a]) - (ys[b] - ys[a]) * (xs[p] - xs[a]);
    }

    /**
     * A triangle of vertex indices in counter-clockwise order; indices from n on are the corners
     * at infinity.
     */
    private class Tri {

        private final int[] v;
        private final boolean finite;
        // circumcircle of a finite triangle, for the sweep
        private double cx;
        private double cy;
        private double r;

        private Tri(int a, int b, int c) {
            v = new int[]{a, b, c};
            finite = a < n && b < n && c < n;
            if (finite) {
                double bx = xs[b] - xs[a];
                double by = ys[b] - ys[a];
                double qx = xs[c] - xs[a];
                double qy = ys[c] - ys[a];
                double d = 2 * (bx * qy - by * qx);
                double ux = (qy * (bx * bx + by * by) - by * (qx * qx + qy * qy)) / d;
                double uy = (bx * (qx * qx + qy * qy) - qx * (bx * bx + by * by)) / d;
                cx = xs[a] + ux;
                cy = ys[a] + uy;
                r = Math.sqrt(ux * ux + uy * uy);
            }
        }

        /**
         * Whether point p lies strictly inside the circumcircle. A corner at infinity makes the
         * circle a half-plane.
         */
        private boolean contains(int p) {
            int far = 0;
            for (int k : v) {
                if (k >= n) far++;
            }
            switch (far) {
                case 0:
                    return inCircle(p);
                case 1: {
                    int k = v[0] >= n ? 1 : v[1] >= n ? 2 : 0;
                    int a = v[k];
                    int b = v[(k + 1) % 3];
                    // The circle through a, b and a far corner on their left tends to the open
                    // half-plane left of a→b (its edge also holds the open segment ab, but points
                    // come sorted, so none falls between two earlier ones).
                    return orient(a, b, p) > 0;
                }
                case 2: {
                    int a = v[0] < n ? v[0] : v[1] < n ? v[1] : v[2];
                    int i = -1;
                    int j = -1;
                    for (int k : v) {
                        if (k >= n) {
                            if (i < 0) i = k - n; else j = k - n;
                        }
                    }
                    // The circle through a and two far corners tends to the half-plane through a
                    // facing the centre of the circle through the origin and their directions.
                    double bx = Math.cos(FAR_ANGLES[i]);
                    double by = Math.sin(FAR_ANGLES[i]);
                    double qx = Math.cos(FAR_ANGLES[j]);
                    double qy = Math.sin(FAR_ANGLES[j]);
                    double d = 2 * (bx * qy - by * qx);
                    double ux = (qy - by) / d;
                    double uy = (bx - qx) / d;
                    return (xs[p] - xs[a]) * ux + (ys[p] - ys[a]) * uy > 0;
                }
                default:
                    return true;
            }
        }

        private boolean inCircle(int p) {
            double dx = xs[p] - cx;
            double dy = ys[p] - cy;
            if (dx * dx + dy * dy > r * r * (1 + 1e-9)) {
                return false;
            }
            double adx = xs[v[0]] - xs[p];
            double ady = ys[v[0]] - ys[p];
            double bdx = xs[v[1]] - xs[p];
            double bdy = ys[v[1]] - ys[p];
            double cdx = xs[v[2]] - xs[p];
            double cdy = ys[v[2]] - ys[p];
            double det = (adx * adx + ady * ady) * (bdx * cdy - cdx * bdy)
                    - (bdx * bdx + bdy * bdy) * (adx * cdy - cdx * ady)
                    + (cdx * cdx + cdy * cdy) * (adx * bdy - bdx * ady);
            return det > 0;
        }
    }
}
