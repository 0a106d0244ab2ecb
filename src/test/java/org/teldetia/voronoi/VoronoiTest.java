/*
 * Tests that Voronoi.triangulate produces a Delaunay triangulation. For random and grid inputs,
 * assertDelaunay checks each triangle's orientation, its identity with the input points and the
 * empty-circumcircle rule. It also compares the summed triangle area with the convex hull area
 * from hullArea. Further tests cover duplicate and collinear input and a time bound on 5000
 * points.
 */
package org.teldetia.voronoi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeout;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.teldetia.voronoi.model.Point;
import org.teldetia.voronoi.model.Triangle;

class VoronoiTest {

    /**
     * Twice the signed area of triangle o, a, b, positive when the turn is counter-clockwise;
     * o=(0,0), a=(1,0), b=(0,1) gives 1.
     */
    private static double cross(Point o, Point a, Point b) {
        return (a.getX() - o.getX()) * (b.getY() - o.getY()) - (a.getY() - o.getY()) * (b.getX() - o.getX());
    }

    /**
     * Monotone chain: pass 0 builds the lower hull left to right, then the list is reversed and
     * pass 1 builds the upper hull, with start keeping pass 1's pops out of the lower chain.
     */
    private static double hullArea(List<Point> points) {
        List<Point> sorted = new ArrayList<>(points);
        sorted.sort(Comparator.comparingDouble(Point::getX).thenComparingDouble(Point::getY));
        List<Point> hull = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++) {
            int start = hull.size();
            for (Point p : sorted) {
                // Pops on <= 0, so collinear points are dropped as well as clockwise turns.
                while (hull.size() >= start + 2 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0) {
                    hull.remove(hull.size() - 1);
                }
                hull.add(p);
            }
            // The last point of each chain is the first point of the next, so it is removed to
            // avoid listing it twice.
            hull.remove(hull.size() - 1);
            java.util.Collections.reverse(sorted);
        }
        double area = 0;
        // Fans triangles out from the first hull vertex; each cross term is twice a fan triangle's
        // area.
        for (int i = 0; i < hull.size(); i++) {
            area += cross(hull.get(0), hull.get(i), hull.get((i + 1) % hull.size()));
        }
        return area / 2;
    }

    /**
     * Checks a Delaunay triangulation of the points: counter-clockwise triangles of the given
     * points that tile the convex hull, no point inside any circumcircle.
     */
    private static void assertDelaunay(List<Point> points, List<Triangle> triangles) {
        // Identity, not equality: every triangle vertex must be one of the very input objects.
        IdentityHashMap<Point, Boolean> given = new IdentityHashMap<>();
        points.forEach(p -> given.put(p, true));
        double area = 0;
        for (Triangle t : triangles) {
            Point a = t.getPoints().get(0);
            Point b = t.getPoints().get(1);
            Point c = t.getPoints().get(2);
            assertTrue(given.containsKey(a) && given.containsKey(b) && given.containsKey(c));
            double doubled = cross(a, b, c);
            assertTrue(doubled > 0, "counter-clockwise, not flat");
            area += doubled / 2;
            for (Point p : points) {
                double adx = a.getX() - p.getX(), ady = a.getY() - p.getY();
                double bdx = b.getX() - p.getX(), bdy = b.getY() - p.getY();
                double cdx = c.getX() - p.getX(), cdy = c.getY() - p.getY();
                // In-circle determinant, positive when p lies strictly inside the circumcircle of
                // counter-clockwise a, b, c. The triangle's own vertices give 0, and the 1e-9
                // slack lets cocircular points through.
                double det = (adx * adx + ady * ady) * (bdx * cdy - cdx * bdy)
                        - (bdx * bdx + bdy * bdy) * (adx * cdy - cdx * ady)
                        + (cdx * cdx + cdy * cdy) * (adx * bdy - bdx * ady);
                assertTrue(det <= 1e-9, "a point inside a circumcircle");
            }
        }
        // tiles without overlap or gap: the areas add up to the hull's
        assertEquals(hullArea(points), area, 1e-9 * Math.max(1, area));
    }

    @Test
    void randomPointsGiveTheDelaunayTriangulationOfTheirHull() {
        // A fixed seed makes all 20 rounds reproducible; points fall in a 10 by 3 strip.
        Random random = new Random(7);
        for (int round = 0; round < 20; round++) {
            List<Point> points = new ArrayList<>();
            for (int i = 0; i < 60; i++) {
                points.add(new Point(random.nextDouble() * 10 - 5, random.nextDouble() * 3));
            }
            List<Triangle> triangles = new Voronoi(points).triangulate();
            assertDelaunay(points, triangles);
        }
    }

    @Test
    void gridPointsWithCocircularSquaresTileWithoutOverlap() {
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            for (int j = 0; j < 12; j++) {
                // 15 columns by 12 rows gives 14 by 11 rectangular cells, whose four corners are
                // cocircular, so either diagonal is valid. Each cell must yield exactly two
                // triangles: 308 in total.
                points.add(new Point(-1.5 + i * 0.1, j * 0.3));
            }
        }
        List<Triangle> triangles = new Voronoi(points).triangulate();
        assertDelaunay(points, triangles);
        assertEquals(2 * 14 * 11, triangles.size());
    }

    @Test
    void duplicatesCountOnceAndDegenerateInputGivesNoTriangles() {
        // Contains (0,0) three times counting -0.0, and (1,1) twice, leaving four distinct
        // unit-square corners and thus two triangles.
        List<Point> square = List.of(new Point(0, 0), new Point(1, 0), new Point(0.0, 0.0), new Point(1, 1),
                new Point(-0.0, 1), new Point(1, 1));
        List<Triangle> triangles = new Voronoi(square).triangulate();
        assertEquals(2, triangles.size());
        assertEquals(new Point(0, 0).getId(), new Point(-0.0, 0.0).getId());

        // Two distinct points, two distinct points with a repeat, and four collinear points: none
        // can form a triangle with positive area.
        assertTrue(new Voronoi(List.of(new Point(0, 0), new Point(1, 1))).triangulate().isEmpty());
        assertTrue(new Voronoi(List.of(new Point(0, 0), new Point(1, 1), new Point(1, 1))).triangulate().isEmpty());
        assertTrue(new Voronoi(List.of(new Point(0, 0), new Point(1, 1), new Point(2, 2), new Point(3, 3)))
                .triangulate().isEmpty());
    }

    @Test
    void severalThousandPointsTriangulateQuickly() {
        Random random = new Random(3);
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < 5000; i++) {
            points.add(new Point(random.nextDouble(), random.nextDouble()));
        }
        // assertTimeout runs the call in the same thread, so it fails only after triangulation
        // finishes, and it returns the result.
        List<Triangle> triangles = assertTimeout(Duration.ofSeconds(5), () -> new Voronoi(points).triangulate());
        double area = triangles.stream().mapToDouble(t -> cross(t.getPoints().get(0), t.getPoints().get(1), t.getPoints().get(2)) / 2).sum();
        // The points lie in the unit square, so a fixed absolute tolerance suffices.
        assertEquals(hullArea(points), area, 1e-9);
    }
}
