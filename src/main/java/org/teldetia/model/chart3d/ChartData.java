/*
 * Mutable settings for one 3D data set: its rows, name, colour, gradient, point radius, plot,
 * colour, draw and point modes, and a grid flag. Each setter returns this so calls can be chained
 * after the constructor. The constructor sets defaults of points drawn as filled black spheres of
 * radius 5, constant colouring, grid shown and an empty name.
 */
package org.teldetia.model.chart3d;

import java.util.List;

import javafx.scene.paint.Color;
import javafx.scene.shape.DrawMode;

import org.teldetia.model.chart3d.enums.ColorMode;
import org.teldetia.model.chart3d.enums.PlotMode;
import org.teldetia.model.chart3d.enums.PointsMode;

public class ChartData {
    private String name;
    private List<double[]> data;
    private Color color;
    /**
     * Left null by the constructor and only filled by setGradient.
     */
    private List<Color> gradient;
    private double radius;
    private PlotMode plotMode;
    private ColorMode colorMode;
    private DrawMode drawMode;
    private PointsMode pointsMode;
    private boolean showGrid;

    /**
     * The given list is stored as is, so later changes to it show through getData.
     */
    public ChartData(List<double[]> data) {
        this.data = data;
        plotMode = PlotMode.POINTS;
        drawMode = DrawMode.FILL;
        pointsMode = PointsMode.SPHERE;
        radius = 5;
        color = Color.BLACK;
        colorMode = ColorMode.CONSTANT;
        showGrid = true;
        name = "";
    }

    public ChartData setColor(Color color) {
        this.color = color;
        return this;
    }

    public ChartData setRadius(double radius) {
        this.radius = radius;
        return this;
    }

    public ChartData setDrawMode(DrawMode drawMode) {
        this.drawMode = drawMode;
        return this;
    }

    public ChartData setData(List<double[]> data) {
        this.data = data;
        return this;
    }

    public ChartData setColorMode(ColorMode colorMode) {
        this.colorMode = colorMode;
        return this;
    }

    public ChartData setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        return this;
    }

    public ChartData setPointsMode(PointsMode pointsMode) {
        this.pointsMode = pointsMode;
        return this;
    }

    public ChartData setGradient(List<Color> gradient) {
        this.gradient = gradient;
        return this;
    }

    public ChartData setPlotMode(PlotMode plotMode) {
        this.plotMode = plotMode;
        return this;
    }

    public ChartData setName(String name) {
        this.name = name;
        return this;
    }

    public List<double[]> getData() {
        return data;
    }

    public Color getColor() {
        return color;
    }

    public double getRadius() {
        return radius;
    }

    public DrawMode getDrawMode() {
        return drawMode;
    }

    public ColorMode getColorMode() {
        return colorMode;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public PointsMode getPointsMode() {
        return pointsMode;
    }

    public List<Color> getGradient() {
        return gradient;
    }

    public PlotMode getPlotMode() {
        return plotMode;
    }

    public String getName() {
        return name;
    }
}
