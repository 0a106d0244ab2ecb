/*
 * Opens a JavaFX window with a log-log chart of a generated million-point curve, time in hours
 * against pressure in atmospheres. start builds one named series and both axes, then assembles the
 * chart with an action that copies a picture of the whole scene to the system clipboard once the
 * chart has initialized. Only after that is the chart added and the stage shown.
 */
package org.teldetia;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.StackPane;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.teldetia.impl.simple.Pressure;
import org.teldetia.impl.simple.Time;
import org.teldetia.view.chart.AxesSettings;
import org.teldetia.view.chart.Axis;
import org.teldetia.view.chart.Chart;
import org.teldetia.view.chart.Series;

public class Main extends Application {

    public void start(Stage stage) {
        StackPane stackPane = new StackPane();
        Scene scene = new Scene(stackPane, 800, 600);

        List<Pair<String, Series>> series = new ArrayList<>();
        series.add(new Pair<>(
                "data",
                new Series(getData())
        ));

        Axis<Time> xAxis = new Axis<>("time")
                .setUnit(Time.hr(), Time.hr()).setLogScale();
        Axis<Pressure> yAxis = new Axis<>("pressure")
                .setUnit(Pressure.atm(), Pressure.atm()).setLogScale();
        AxesSettings<Time, Pressure> axesSettings =
                new AxesSettings<Time, Pressure>(xAxis, yAxis);

        Chart<Time, Pressure> chart = new Chart<Time, Pressure>()
                .setAxesSettings(axesSettings)
                .setSeries(series)
                .setAfterInitializeAction(() -> snapshot(scene))
                .build();


        stackPane.getChildren().add(chart);

        stage.setScene(scene);
        stage.show();
    }

    private void snapshot(Scene scene) {
        WritableImage image = scene.snapshot(null);
        ClipboardContent cc = new ClipboardContent();
        cc.putImage(image);
        Clipboard.getSystemClipboard().setContent(cc);
    }

    /**
     * Builds rows [x, y] with x = i rising by one and y = sin(i / 100000) + 2, so y stays between
     * 1 and 3; e.g. i = 157080 gives y close to 3. The x values come out in ascending order.
     */
    private List<double[]> getData() {
        List<double[]> ans = new ArrayList<>();
        for (int i = 0; i < 1000000; ++i) {
            ans.add(new double[]{i, Math.sin(i / 100000d) + 2});
        }
        return ans;
    }
}
