package org.teldetia.voronoi.model;

import java.util.List;

/**
 * A triangle of the triangulation, its corners in counter-clockwise order.
 */
public class Triangle {

    private final List<Point> points;

    public Triangle(Point a, Point b, Point c) {
        this.points = List.of(a, b, c);
    }

    public List<Point> getPoints() {
        return points;
    }
}
