/*
 * Holds the points and drawing settings of one chart series: [x, y] pairs, color, point and line
 * display with their sizes, and an auto-size flag. The constructor sorts the given list by x in
 * place, which reorders the caller's list, and keeps it behind an unmodifiable view. The defaults
 * are black points of size 6 with no line, and a line width of 2. Each setter returns this, so
 * calls can be chained.
 */
package org.teldetia.view.chart;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
Параметры конкретного графика
 */

public class Series {

    // Размер точки по умолчанию
    public static final int SERIES_POINT_SIZE = 6;

    // Размер толщины линии по умолчанию
    public static final int SERIES_LINE_SIZE = 2;

    // Цвет по умолчанию
    public static final String SERIES_COLOR =  "#000000";

    // Данные (пары [x, y], в конструкторе сортируются по x)
    private List<double[]> data;

    // Цвет графика
    private String color;

    // Точка
    private boolean isPointPrint;
    private double pointSize;

    // Линия
    private boolean isLinePrint;
    private double lineSize;

    // Автоизменение размера
    private boolean isAutoSizeEnable;

    public Series(List<double[]> data){

        // Each row needs at least one element, or reading row[0] throws. List.sort is stable, so
        // rows with equal x keep their order.
        data.sort(Comparator.comparingDouble(row -> row[0]));
        // This is a view, not a copy, so later changes made through the caller's reference still
        // show in getData.
        this.data = Collections.unmodifiableList(data);

        color =  SERIES_COLOR;
        isPointPrint = true;
        pointSize = SERIES_POINT_SIZE;
        isLinePrint = false;
        lineSize = SERIES_LINE_SIZE;
        isAutoSizeEnable = true;
    }

    public Series setData(List<double[]> data){

        // Unlike the constructor, this stores the list as given, neither sorted by x nor wrapped,
        // so getData can then return a mutable, unordered list.
        this.data = data;
        return this;
    }

    public Series setColor(String color){

        this.color = color;
        return this;
    }

    public Series setPointPrint(boolean isPointPrint){

        this.isPointPrint = isPointPrint;
        return this;
    }

    public Series setPointSize(double pointSize){

        this.pointSize = pointSize;
        return this;
    }

    public Series setLinePrint(boolean isLinePrint){

        this.isLinePrint = isLinePrint;
        return this;
    }

    public Series setLineSize(double lineSize){

        this.lineSize = lineSize;
        return this;
    }

    public Series setAutoSizeEnable(boolean isAutoSizeEnable){
        this.isAutoSizeEnable = isAutoSizeEnable;
        return this;
    }

    public List<double[]> getData(){
        return data;
    }

    public String getColor(){
        return color;
    }

    public boolean isPointPrint(){
        return isPointPrint;
    }

    public double getPointSize(){
        return pointSize;
    }

    public boolean isLinePrint(){
        return isLinePrint;
    }

    public double getLineSize(){
        return lineSize;
    }

    public boolean isAutoSizeEnable(){
        return isAutoSizeEnable;
    }
}
