package org.teldetia.voronoi.model;

/**
 * A point of the plane to triangulate.
 */
public class Point {

    private final double x;
    private final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    /**
     * Made from the coordinates, so points at the same x and y share an id. Adding 0.0 turns -0.0
     * into 0.0, which is the same coordinate.
     */
    public String getId() {
        return (x + 0.0) + ";" + (y + 0.0);
    }
}
