/*
 * Draws one square grid wall of side size in its own x-y plane. It adds evenly spaced horizontal
 * lines from ySettings, then vertical lines from xSettings, then a transparent styled square.
 * createLine starts each line at the origin and moves it into place by translation, which keeps
 * the wall's local extent at 0..size for the cube that rotates it.
 */
package org.teldetia.view.chart3d.cube;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

import org.teldetia.model.chart3d.settings.AxisSettings;

public class AxisWall extends Group {

    public <X,Y> AxisWall(double size, AxisSettings<X> xSettings, AxisSettings<Y> ySettings) {
        init(size, xSettings, ySettings);
    }

    private <X,Y> void init(double size, AxisSettings<X> xSettings, AxisSettings<Y> ySettings) {
        /* Adding lines to the wall */
        double minY = 0;
        // Ticks counts lines including both edges, so size 100 with 5 ticks gives a step of 25 and
        // lines at 0, 25, 50, 75 and 100. With zero or fewer ticks the loop adds nothing.
        double stepY = (size - minY) / (ySettings.getTicks() - 1);
        for (int i = 0; i < ySettings.getTicks(); i++) {
            double yTranslate = minY + stepY * i;
            // Horizontal line from (0,0) to (size,0), styled by the y settings and shifted down to
            // its tick.
            getChildren().add(createLine(size, 0,
                    ySettings.getLineWidth(),
                    ySettings.getStrokeColor(),
                    ySettings.getFillColor(),
                    0, yTranslate));
        }
        double minX = 0;
        double stepX = (size - minX) / (xSettings.getTicks() - 1);
        for (int i = 0; i < xSettings.getTicks(); i++) {
            double xTranslate = minX + stepX * i;
            // Vertical line from (0,0) to (0,size), styled by the x settings and shifted right to
            // its tick.
            getChildren().add(createLine(0, size,
                    xSettings.getLineWidth(),
                    xSettings.getStrokeColor(),
                    xSettings.getFillColor(),
                    xTranslate, 0));
        }

        /* transparent rectangle for visualizing the wall */
        Rectangle rectangle = new Rectangle(0,0,size,size);
        rectangle.setFill(Color.TRANSPARENT);
        rectangle.getStyleClass().add("chart3d-background");
        getChildren().add(rectangle);
    }

    private Line createLine(double endX, double endY, double strokeWidth, Color strokeColor, Color fillColor, double translateX, double translateY) {
        // Position comes only from the translate values, and Z stays 0 so every line lies in the
        // wall's plane.
        Line line = new Line(0, 0, endX, endY);
        line.setStroke(strokeColor);
        line.setFill(fillColor);
        line.setTranslateX(translateX);
        line.setTranslateY(translateY);
        line.setTranslateZ(0);
        line.setStrokeWidth(strokeWidth);
        line.getStyleClass().add("axis-line");
        return line;
    }
}
