/*
 * Mutable holder of a 3D chart's navigation values, with no logic of its own. Each setter stores
 * its value and returns this, so several values can be updated in one chained call. Each getter
 * returns the stored value unchanged. Every field is 0 until it is set, and nothing relates one
 * field to another.
 */
package org.teldetia.model.chart3d.settings;

/**
 * Navigation state of a 3D chart: the data bounds on each axis, the pan offset kept between
 * drags, and the pointer position and angles where the current drag started.
 */
public class NavigateSettings {

    /**
     * The bounds are stored exactly as given; nothing here checks that a min is at most its max.
     */
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private double minZ;
    private double maxZ;
    /**
     * Only X and Y have a pan offset; there is no Z counterpart.
     */
    private double currentTranslateX;
    private double currentTranslateY;
    /**
     * Pointer position at the start of the current drag; the values are kept until they are set
     * again.
     */
    private double anchorX;
    private double anchorY;
    /**
     * Stored apart from anchorY, so setting one leaves the other unchanged.
     */
    private double translateAnchorY;
    /**
     * Chart angles at the moment the drag began, kept beside the pointer anchors.
     */
    private double anchorAngleX;
    private double anchorAngleY;

    /**
     * Returns this, so the setters in this class can be chained.
     */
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

    public NavigateSettings setMinZ(double minZ) {
        this.minZ = minZ;
        return this;
    }

    public NavigateSettings setMaxZ(double maxZ) {
        this.maxZ = maxZ;
        return this;
    }

    public NavigateSettings setCurrentTranslateX(double currentTranslateX) {
        this.currentTranslateX = currentTranslateX;
        return this;
    }

    public NavigateSettings setCurrentTranslateY(double currentTranslateY) {
        this.currentTranslateY = currentTranslateY;
        return this;
    }

    public NavigateSettings setAnchorX(double anchorX) {
        this.anchorX = anchorX;
        return this;
    }

    public NavigateSettings setAnchorY(double anchorY) {
        this.anchorY = anchorY;
        return this;
    }

    public NavigateSettings setTranslateAnchorY(double translateAnchorY) {
        this.translateAnchorY = translateAnchorY;
        return this;
    }

    public NavigateSettings setAnchorAngleX(double anchorAngleX) {
        this.anchorAngleX = anchorAngleX;
        return this;
    }

    public NavigateSettings setAnchorAngleY(double anchorAngleY) {
        this.anchorAngleY = anchorAngleY;
        return this;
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

    public double getMinZ() {
        return minZ;
    }

    public double getMaxZ() {
        return maxZ;
    }

    public double getCurrentTranslateX() {
        return currentTranslateX;
    }

    public double getCurrentTranslateY() {
        return currentTranslateY;
    }

    public double getAnchorX() {
        return anchorX;
    }

    public double getAnchorY() {
        return anchorY;
    }

    public double getTranslateAnchorY() {
        return translateAnchorY;
    }

    public double getAnchorAngleX() {
        return anchorAngleX;
    }

    public double getAnchorAngleY() {
        return anchorAngleY;
    }
}
