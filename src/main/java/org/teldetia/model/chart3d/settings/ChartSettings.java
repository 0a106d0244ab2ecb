/*
 * Gathers the settings for one three-axis chart: two starting angles, camera and depth offsets,
 * one AxisSettings per axis, typed X, Y and Z, and one SignaturesSettings. Every field has a
 * default in its initializer, so a new instance is usable without calling any setter. Setters
 * return this for chaining and store the given object itself.
 */
package org.teldetia.model.chart3d.settings;

public class ChartSettings<X, Y, Z> {

    /**
     * Defaults are 20 and -45; translateZ starts at -1310 and both camera offsets at 0.
     */
    private double initialAngleX = 20;
    private double initialAngleY = -45;
    private double cameraTranslateX = 0;
    private double cameraTranslateY = 0;
    private double translateZ = -1310;

    /**
     * Each axis starts with an empty name and the AxisSettings constructor defaults: black
     * colours, 8 ticks, width 1, no units.
     */
    private AxisSettings<X> axisSettingsX = new AxisSettings<>("");
    private AxisSettings<Y> axisSettingsY = new AxisSettings<>("");
    private AxisSettings<Z> axisSettingsZ = new AxisSettings<>("");
    private SignaturesSettings signaturesSettings = new SignaturesSettings();

    public ChartSettings<X, Y, Z> setInitialAngleX(double initialAngleX) {
        this.initialAngleX = initialAngleX;
        return this;
    }

    public ChartSettings<X, Y, Z> setInitialAngleY(double initialAngleY) {
        this.initialAngleY = initialAngleY;
        return this;
    }

    public ChartSettings<X, Y, Z> setCameraTranslateX(double cameraTranslateX) {
        this.cameraTranslateX = cameraTranslateX;
        return this;
    }

    public ChartSettings<X, Y, Z> setCameraTranslateY(double cameraTranslateY) {
        this.cameraTranslateY = cameraTranslateY;
        return this;
    }

    public ChartSettings<X, Y, Z> setTranslateZ(double translateZ) {
        this.translateZ = translateZ;
        return this;
    }

    /**
     * Replaces the whole axis object. Nothing is copied, so later changes made through the
     * caller's reference show up here too.
     */
    public ChartSettings<X, Y, Z> setAxisSettingsX(AxisSettings<X> axisSettingsX) {
        this.axisSettingsX = axisSettingsX;
        return this;
    }

    public ChartSettings<X, Y, Z> setAxisSettingsY(AxisSettings<Y> axisSettingsY) {
        this.axisSettingsY = axisSettingsY;
        return this;
    }

    public ChartSettings<X, Y, Z> setAxisSettingsZ(AxisSettings<Z> axisSettingsZ) {
        this.axisSettingsZ = axisSettingsZ;
        return this;
    }

    public ChartSettings<X, Y, Z> setSignaturesSettings(SignaturesSettings signaturesSettings) {
        this.signaturesSettings = signaturesSettings;
        return this;
    }

    public double getInitialAngleX() {
        return initialAngleX;
    }

    public double getInitialAngleY() {
        return initialAngleY;
    }

    public double getCameraTranslateX() {
        return cameraTranslateX;
    }

    public double getCameraTranslateY() {
        return cameraTranslateY;
    }

    public double getTranslateZ() {
        return translateZ;
    }

    /**
     * Returns the stored object, not a copy, so setters called on the result change this chart's
     * settings directly.
     */
    public AxisSettings<X> getAxisSettingsX() {
        return axisSettingsX;
    }

    public AxisSettings<Y> getAxisSettingsY() {
        return axisSettingsY;
    }

    public AxisSettings<Z> getAxisSettingsZ() {
        return axisSettingsZ;
    }

    public SignaturesSettings getSignaturesSettings() {
        return signaturesSettings;
    }
}
