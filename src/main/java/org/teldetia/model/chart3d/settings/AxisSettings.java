/*
 * Holds drawing and unit options for one chart axis: colours, tick count, line width, a name and a
 * pair of units. Setters return the same instance, so calls can be chained. wrap and unwrap pass a
 * value between the system unit and the current unit through Units.convert.
 */
package org.teldetia.model.chart3d.settings;

import javafx.scene.paint.Color;

import org.teldetia.units.Unit;
import org.teldetia.units.Units;

public class AxisSettings<T> {

    private Color fillColor;
    private Color strokeColor;
    private int ticks;
    private double lineWidth;
    private Unit<T> systemUnit;
    private Unit<T> currentUnit;
    private String name;

    /**
     * Starts with black fill and stroke, 8 ticks and width 1. Both units stay null, so wrap and
     * unwrap return values unchanged until both are set.
     */
    public AxisSettings(String name) {
        this.name = name;
        this.fillColor = Color.BLACK;
        this.strokeColor = Color.BLACK;
        this.ticks = 8;
        this.lineWidth = 1;
    }

    public AxisSettings<T> setFillColor(Color fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public AxisSettings<T> setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public AxisSettings<T> setTicks(int ticks) {
        this.ticks = ticks;
        return this;
    }

    public AxisSettings<T> setLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public AxisSettings<T> setCurrentUnit(Unit<T> currentUnit) {
        this.currentUnit = currentUnit;
        return this;
    }

    public AxisSettings<T> setSystemUnit(Unit<T> systemUnit) {
        this.systemUnit = systemUnit;
        return this;
    }

    public AxisSettings<T> setName(String name) {
        this.name = name;
        return this;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public int getTicks() {
        return ticks;
    }

    public double getLineWidth() {
        return lineWidth;
    }

    public Unit<T> getCurrentUnit() {
        return currentUnit;
    }

    public Unit<T> getSystemUnit() {
        return systemUnit;
    }

    public String getName() {
        return name;
    }

    /**
     * If either unit is null, the value passes through untouched. Otherwise Units.convert gets
     * systemUnit first and currentUnit second.
     */
    public double wrap(double value) {
        return systemUnit == null || currentUnit == null ? value : Units.convert(value, systemUnit, currentUnit);
    }

    /**
     * Calls Units.convert with the units in the opposite order to wrap, so it is meant as the way
     * back from the current unit to the system unit.
     */
    public double unwrap(double value) {
        return systemUnit == null || currentUnit == null ? value : Units.convert(value, currentUnit, systemUnit);
    }
}
