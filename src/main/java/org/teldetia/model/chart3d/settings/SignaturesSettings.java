/*
 * Holds numeric layout values for the chart: an integer spacing, two factors kx and kz, three
 * per-axis deltas and a numberLength. All defaults sit in field initializers. Setters return this,
 * so values can be chained onto a new instance.
 */
package org.teldetia.model.chart3d.settings;

public class SignaturesSettings {

    /**
     * Defaults are spacing 4, kx 1, kz 1.15, each delta 20 and numberLength 58. Only spacing is an
     * int; the rest are doubles.
     */
    private int spacing = 4;
    private double kx = 1;
    private double kz = 1.15;

    private double deltaY = 20;
    private double deltaX = 20;
    private double deltaZ = 20;

    private double numberLength = 58;

    /**
     * Does nothing itself, because every field already has its default from its initializer.
     */
    public SignaturesSettings() {

    }

    public int getSpacing() {
        return spacing;
    }

    public double getKx() {
        return kx;
    }

    public double getKz() {
        return kz;
    }

    public double getDeltaY() {
        return deltaY;
    }

    public double getDeltaX() {
        return deltaX;
    }

    public double getDeltaZ() {
        return deltaZ;
    }

    public double getNumberLength() {
        return numberLength;
    }

    public SignaturesSettings setSpacing(int spacing) {
        this.spacing = spacing;
        return this;
    }

    public SignaturesSettings setKx(double kx) {
        this.kx = kx;
        return this;
    }

    public SignaturesSettings setKz(double kz) {
        this.kz = kz;
        return this;
    }

    public SignaturesSettings setDeltaY(double deltaY) {
        this.deltaY = deltaY;
        return this;
    }

    public SignaturesSettings setDeltaX(double deltaX) {
        this.deltaX = deltaX;
        return this;
    }

    public SignaturesSettings setDeltaZ(double deltaZ) {
        this.deltaZ = deltaZ;
        return this;
    }

    public SignaturesSettings setNumberLength(double numberLength) {
        this.numberLength = numberLength;
        return this;
    }
}
