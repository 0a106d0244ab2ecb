/*
 * Mutable holder of a 2D chart's navigation values, with no logic of its own. Each setter stores
 * its value and returns this for chaining, and each getter returns the stored value. Numbers
 * default to 0 and both axis locks default to false. Zoom is the one value on by default.
 */
package org.teldetia.view.chart;

/**
 * Navigation state of a 2D chart: whether zoom and pan are on, the last pointer position, pixels
 * per axis unit, the fitted bounds and the axis locks held by Ctrl (zoomW) and Alt (zoomH).
 */
public class NavigateSettings {

    /**
     * Starts true, unlike the two lock flags, so zoom and pan are available as soon as the object
     * is created.
     */
    private boolean zoomAvailable = true;
    /**
     * The last pointer position is kept until it is set again.
     */
    private double startX;
    private double startY;
    /**
     * Pixels per axis unit, stored as given; nothing here checks for 0 or a negative value.
     */
    private double scaleX;
    private double scaleY;
    /**
     * The fitted bounds are stored as given, with no check that a min is at most its max.
     */
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    /**
     * Both locks are off until set, and setting one leaves the other unchanged.
     */
    private boolean zoomW;
    private boolean zoomH;

    /**
     * Returns this, so the setters in this class can be chained.
     */
    public NavigateSettings setZoomAvailable(boolean zoomAvailable) {
        this.zoomAvailable = zoomAvailable;
        return this;
    }

    public NavigateSettings setStartX(double startX) {
        this.startX = startX;
        return this;
    }

    public NavigateSettings setStartY(double startY) {
        this.startY = startY;
        return this;
    }

    public NavigateSettings setScaleX(double scaleX) {
        this.scaleX = scaleX;
        return this;
    }

    public NavigateSettings setScaleY(double scaleY) {
        this.scaleY = scaleY;
        return this;
    }

    public NavigateSettings setMinX(double minX) {
        this.minX = minX;
        return this;
    }

    public NavigateSettings setMaxX(double maxX) {
        this.maxX = maxX;
        return this;
    }

    public NavigateSettings setMinY(double minY) {
        this.minY = minY;
        return this;
    }

    public NavigateSettings setMaxY(double maxY) {
        this.maxY = maxY;
        return this;
    }

    public NavigateSettings setZoomW(boolean zoomW) {
        this.zoomW = zoomW;
        return this;
    }

    public NavigateSettings setZoomH(boolean zoomH) {
        this.zoomH = zoomH;
        return this;
    }

    public boolean isZoomAvailable() {
        return zoomAvailable;
    }

    public double getStartX() {
        return startX;
    }

    public double getStartY() {
        return startY;
    }

    public double getScaleX() {
        return scaleX;
    }

    public double getScaleY() {
        return scaleY;
    }

    public double getMinX() {
        return minX;
    }

    public double getMaxX() {
        return maxX;
    }

    public double getMinY() {
        return minY;
    }

    public double getMaxY() {
        return maxY;
    }

    public boolean isZoomW() {
        return zoomW;
    }

    public boolean isZoomH() {
        return zoomH;
    }
}
