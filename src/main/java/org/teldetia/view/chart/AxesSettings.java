/*
 * Holds a chart's X and Y axes in final fields, so the pair is fixed at construction and the
 * getters return the same Axis objects.
 */
package org.teldetia.view.chart;

/**
 * The pair of axes of a chart.
 */
public class AxesSettings<X, Y> {

    private final Axis<X> xAxis;
    private final Axis<Y> yAxis;

    public AxesSettings(Axis<X> xAxis, Axis<Y> yAxis) {
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    public Axis<X> getXAxis() {
        return xAxis;
    }

    public Axis<Y> getYAxis() {
        return yAxis;
    }
}
