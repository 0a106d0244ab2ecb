/*
 * Drives the chart component on the JavaFX thread: each case builds a Chart inside an 800×600
 * stage, waits for its after-initialize callback, then reads axis bounds, labels, tick formatters
 * and canvas pixels, or fires synthetic scroll, key and mouse events and the copy actions. The
 * chart's fields canvas, xAxis, yAxis, chart and axesSettings are read directly. Stages are kept
 * in a list and closed after each case, again on the FX thread. Pixel checks go through the
 * chart's own value-to-pixel conversion, so they keep working after a resize.
 */
package org.teldetia.view.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.util.Pair;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.teldetia.FxThread;
import org.teldetia.impl.simple.Pressure;
import org.teldetia.impl.simple.Time;

class ChartTest {

    /**
     * Filled by show; JUnit creates a new instance for each test method, so the list only holds
     * the stages of one case.
     */
    private final List<Stage> stages = new ArrayList<>();

    @AfterEach
    void close() {
        // Stages may only be closed on the FX thread, hence FxThread.run.
        FxThread.run(() -> stages.forEach(Stage::close));
    }

    /**
     * Reads the numbers in pairs as x, y rows, so rows(0, 0, 40, 7) gives [0, 0] and [40, 7]; it
     * needs an even count.
     */
    private static List<double[]> rows(double... xy) {
        List<double[]> ans = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            ans.add(new double[]{xy[i], xy[i + 1]});
        }
        return ans;
    }

    /**
     * Builds the chart in an 800×600 window and waits for its first fit and draw.
     */
    private Chart<Time, Pressure> show(Supplier<Axis<Time>> x, Supplier<Axis<Pressure>> y, List<Pair<String, Series>> series,
                                       boolean legend) {
        // The callback increments this on the FX thread and the until condition reads it there; if
        // initialization ran a second time before the check, the wait for exactly 1 would time
        // out.
        AtomicInteger initialized = new AtomicInteger();
        Chart<Time, Pressure> chart = FxThread.call(() -> {
            // A null x supplier gives no axes settings at all, and y is then never asked for; the
            // bare chart in the copy case uses this.
            Chart<Time, Pressure> c = new Chart<Time, Pressure>()
                    .setAxesSettings(x == null ? null : new AxesSettings<>(x.get(), y.get()))
                    .setSeries(series)
                    .setLegendVisible(legend)
                    .setAfterInitializeAction(initialized::incrementAndGet)
                    .build();
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(c), 800, 600));
            stage.show();
            // Kept so that close() can shut the stage after the case, whatever its outcome.
            stages.add(stage);
            return c;
        });
        FxThread.until(() -> initialized.get() == 1);
        return chart;
    }

    private Chart<Time, Pressure> showLinear() {
        List<Pair<String, Series>> series = new ArrayList<>();
        series.add(new Pair<>("points", new Series(rows(0, 0, 40, 7, 100, 10)).setColor("#ff0000").setPointSize(10)));
        series.add(new Pair<>("line", new Series(rows(0, 10, 100, 0)).setColor("#0000ff")
                .setPointPrint(false).setLinePrint(true).setLineSize(4)));
        return show(() -> new Axis<>("time"), () -> new Axis<Pressure>("pressure").setUnit(Pressure.atm(), Pressure.atm()), series, true);
    }

    private static Color pixel(Chart<?, ?> chart, double x, double y) {
        // Snapshots the canvas and samples it at the value's converted position, truncated to
        // whole pixels; it must run on the FX thread.
        Image image = chart.canvas.snapshot(null, null);
        return image.getPixelReader().getColor((int) chart.convertX(x), (int) chart.convertY(y));
    }

    private static double[] bounds(Chart<?, ?> chart) {
        // Lower and upper x bounds, then lower and upper y, so zoom steps can be compared by
        // index.
        return new double[]{chart.xAxis.getLowerBound(), chart.xAxis.getUpperBound(),
                chart.yAxis.getLowerBound(), chart.yAxis.getUpperBound()};
    }

    @Test
    void buildFitsTheSeriesWithAMarginDrawsThemAndFollowsResizes() {
        Chart<Time, Pressure> chart = showLinear();
        FxThread.run(() -> {
            // Data spans 0..100 and 0..10; a 10% margin on each side gives -10..110 and -1..11.
            assertEquals(-10, chart.xAxis.getLowerBound(), 1e-9);
            assertEquals(110, chart.xAxis.getUpperBound(), 1e-9);
            assertEquals(-1, chart.yAxis.getLowerBound(), 1e-9);
            assertEquals(11, chart.yAxis.getUpperBound(), 1e-9);
            assertEquals(Color.RED, pixel(chart, 40, 7));
            // (25, 7.5) lies on the blue line from (0, 10) to (100, 0), where y = 10 - x / 10;
            // (25, 2) is on neither series and stays white.
            assertEquals(Color.BLUE, pixel(chart, 25, 7.5));
            assertEquals(Color.WHITE, pixel(chart, 25, 2));
            assertEquals(List.of("points", "line"), chart.chart.getData().stream().map(s -> s.getName()).toList());
            assertTrue(chart.chart.isLegendVisible());
            assertEquals("pressure, atm", chart.yAxis.getLabel());
            // After the window narrows, the until below waits for the canvas to shrink and for the
            // red point to be redrawn at its new position.
            chart.getScene().getWindow().setWidth(500);
        });
        FxThread.until(() -> chart.canvas.getWidth() < 450 && pixel(chart, 40, 7).equals(Color.RED));
    }

    @Test
    void scrollZoomsAboutTheCursorWithCtrlAndAltLocksAndMiddleButtonPansAndRefits() {
        Chart<Time, Pressure> chart = showLinear();
        FxThread.run(() -> {
            double x = chart.canvas.getWidth() / 2;
            double y = chart.canvas.getHeight() / 2;
            double[] before = bounds(chart);
            // A positive delta of 40 zooms in to 0.9 of each range; fired at the canvas centre, it
            // leaves the centre of the bounds where it was.
            Event.fireEvent(chart.canvas, scroll(chart, x, y, 40));
            double[] zoomed = bounds(chart);
            assertEquals((before[1] - before[0]) * 0.9, zoomed[1] - zoomed[0], 1e-9);
            assertEquals((before[3] - before[2]) * 0.9, zoomed[3] - zoomed[2], 1e-9);
            assertEquals((before[0] + before[1]) / 2, (zoomed[0] + zoomed[1]) / 2, 1e-9);

            // While Ctrl is held only y changes: a negative delta widens it by 1.1 and x keeps its
            // bounds.
            Event.fireEvent(chart.canvas, key(KeyEvent.KEY_PRESSED, KeyCode.CONTROL));
            Event.fireEvent(chart.canvas, scroll(chart, x, y, -40));
            double[] onlyY = bounds(chart);
            assertEquals(zoomed[0], onlyY[0], 1e-9);
            assertEquals((zoomed[3] - zoomed[2]) * 1.1, onlyY[3] - onlyY[2], 1e-9);
            Event.fireEvent(chart.canvas, key(KeyEvent.KEY_RELEASED, KeyCode.CONTROL));

            // Alt locks the other way: only x widens by 1.1 and y keeps its lower bound.
            Event.fireEvent(chart.canvas, key(KeyEvent.KEY_PRESSED, KeyCode.ALT));
            Event.fireEvent(chart.canvas, scroll(chart, x, y, -40));
            double[] onlyX = bounds(chart);
            assertEquals(onlyY[2], onlyX[2], 1e-9);
            assertEquals((onlyY[1] - onlyY[0]) * 1.1, onlyX[1] - onlyX[0], 1e-9);
            Event.fireEvent(chart.canvas, key(KeyEvent.KEY_RELEASED, KeyCode.ALT));
        });
        // the redraw that each step queued has run when the next step starts, as between real events
        FxThread.run(() -> {
            double[] onlyX = bounds(chart);
            // Pixels per x unit, so dragging 50 pixels should move the bounds by 50 / scaleX.
            double scaleX = chart.canvas.getWidth() / (onlyX[1] - onlyX[0]);
            // A single middle press then a drag 50 pixels to the right moves x down by 50 /
            // scaleX; the drag has no vertical part, so y keeps its lower bound.
            Event.fireEvent(chart.canvas, mouse(chart, MouseEvent.MOUSE_PRESSED, 100, 100, 1));
            Event.fireEvent(chart.canvas, mouse(chart, MouseEvent.MOUSE_DRAGGED, 150, 100, 1));
            assertEquals(onlyX[0] - 50 / scaleX, chart.xAxis.getLowerBound(), 1e-9);
            assertEquals(onlyX[2], chart.yAxis.getLowerBound(), 1e-9);

            // A middle press with a click count of 2 refits to the data, back to -10 on x and 11
            // on y.
            Event.fireEvent(chart.canvas, mouse(chart, MouseEvent.MOUSE_PRESSED, 100, 100, 2));
            assertEquals(-10, chart.xAxis.getLowerBound(), 1e-9);
            assertEquals(11, chart.yAxis.getUpperBound(), 1e-9);

            // With zoom turned off, both the scroll and the drag leave the fitted bounds
            // unchanged.
            chart.setZoomAvailable(false);
            Event.fireEvent(chart.canvas, scroll(chart, 200, 200, 40));
            Event.fireEvent(chart.canvas, mouse(chart, MouseEvent.MOUSE_DRAGGED, 300, 300, 1));
            assertEquals(-10, chart.xAxis.getLowerBound(), 1e-9);
            assertEquals(11, chart.yAxis.getUpperBound(), 1e-9);
        });
    }

    /**
     * Events are given in scene coordinates; the canvas receives them in its own.
     */
    private static ScrollEvent scroll(Chart<?, ?> chart, double x, double y, double deltaY) {
        // Going through localToScene puts the event on the intended canvas point wherever the
        // canvas sits inside the stage.
        javafx.geometry.Point2D p = chart.canvas.localToScene(x, y);
        return new ScrollEvent(ScrollEvent.SCROLL, p.getX(), p.getY(), p.getX(), p.getY(), false, false, false, false, false, false,
                0, deltaY, 0, deltaY, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null);
    }

    private static KeyEvent key(javafx.event.EventType<KeyEvent> type, KeyCode code) {
        // The control and alt flags follow the key code, so pressing Control also reports
        // controlDown as true, as a real key press would.
        return new KeyEvent(type, "", "", code, false, code == KeyCode.CONTROL, code == KeyCode.ALT, false);
    }

    private static MouseEvent mouse(Chart<?, ?> chart, javafx.event.EventType<MouseEvent> type, double x, double y, int clicks) {
        javafx.geometry.Point2D p = chart.canvas.localToScene(x, y);
        // The middle button is both the event's button and held down; clicks is passed through, so
        // 2 gives the double press that refits.
        return new MouseEvent(type, p.getX(), p.getY(), p.getX(), p.getY(), MouseButton.MIDDLE, clicks, false, false, false, false,
                false, true, false, false, false, false, null);
    }

    @Test
    void choosingAUnitRelabelsTheAxisAndRefitsConvertedValues() {
        Chart<Time, Pressure> chart = showLinear();
        FxThread.run(() -> {
            Axis<Pressure> axis = chart.axesSettings.getYAxis();
            // A primary-button click on the y axis node is expected to open its unit menu.
            Event.fireEvent(chart.yAxis, new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 1,
                    false, false, false, false, false, false, false, false, false, true, null));
            assertTrue(axis.getMenu().isShowing());
            assertEquals(List.of("Pa", "kPa", "atm", "bar"), axis.getMenu().getItems().stream().map(MenuItem::getText).toList());
            // Item 3 is bar; picking it relabels the axis and converts the values, so the upper
            // bound of 11 atm becomes 11 × 1.01325 bar and the red point moves to 7 × 1.01325.
            axis.getMenu().getItems().get(3).fire();
            assertEquals("pressure, bar", chart.yAxis.getLabel());
            assertEquals(11 * 1.01325, chart.yAxis.getUpperBound(), 1e-9);
            assertEquals(Color.RED, pixel(chart, 40, 7 * 1.01325));
        });
    }

    @Test
    void axesFormatLogDecadesDatesAndPositiveValues() {
        // GregorianCalendar months count from 0; day, in epoch milliseconds, is the start of both
        // series.
        long day = new GregorianCalendar(2026, 11, 18, 10, 0).getTimeInMillis();
        List<Pair<String, Series>> series = new ArrayList<>();
        // x spans two years, so its ticks are over a day; y spans an hour of one day
        series.add(new Pair<>("a", new Series(rows(day, day, day + 700 * 86_400_000.0, day + 3_600_000))));
        Chart<Time, Pressure> dates = show(() -> new Axis<Time>("x").setDateFormat(),
                () -> new Axis<Pressure>("y").setDateFormat(), series, false);
        FxThread.run(() -> {
            // Two years of x give ticks of at least one day, 86,400,000 ms, so x labels show only
            // the date.
            assertTrue(dates.xAxis.getTickUnit() >= 86_400_000);
            assertEquals("20.12.2026", dates.xAxis.getTickLabelFormatter().toString(day + 2 * 86_400_000.0));
            // y ticks are under a day: times, with the date at the first tick of a new day
            assertEquals("|19.12.2026|", dates.yAxis.getTickLabelFormatter().toString(day + 86_400_000));
            // Half an hour later on the same day is shown as a time only, without the date.
            assertEquals("10:30:00", dates.yAxis.getTickLabelFormatter().toString(day + 86_400_000 + 1_800_000));
        });

        List<Pair<String, Series>> positive = new ArrayList<>();
        // x runs from 1 to 1000 on a log axis; y runs from -5 to 5 with only positive labels and
        // zero forced into the range.
        positive.add(new Pair<>("b", new Series(rows(1, -5, 1000, 5))));
        Chart<Time, Pressure> chart = show(() -> new Axis<Time>("x").setLogScale(),
                () -> new Axis<Pressure>("y").setOnlyPositive().setForceZero(true), positive, false);
        FxThread.run(() -> {
            // Log ticks are exponents: 2 is shown as 100.0 and -2 as 0.01, while 4 and -5 switch
            // to exponent form.
            assertEquals("100.0", chart.xAxis.getTickLabelFormatter().toString(2));
            assertEquals("0.01", chart.xAxis.getTickLabelFormatter().toString(-2));
            assertEquals("1E4", chart.xAxis.getTickLabelFormatter().toString(4));
            assertEquals("1E-5", chart.xAxis.getTickLabelFormatter().toString(-5));
            // A tick unit of 1 exponent gives one tick per decade.
            assertEquals(1, chart.xAxis.getTickUnit());
            // the log axis holds exponents: 1 and 1000 become 0 and 3, with a 10% margin
            assertEquals(-0.3, chart.xAxis.getLowerBound(), 1e-9);
            // On the only-positive y axis a negative tick gets an empty label, while 2.5 keeps its
            // own.
            assertEquals("", chart.yAxis.getTickLabelFormatter().toString(-2));
            assertEquals("2.5", chart.yAxis.getTickLabelFormatter().toString(2.5));
            // forceZero is expected to show the horizontal zero line; no vertical zero line is
            // expected.
            assertTrue(chart.chart.isHorizontalZeroLineVisible());
            assertFalse(chart.chart.isVerticalZeroLineVisible());
        });
    }

    @Test
    void copyPutsThePlotImageAndTheDataOnTheClipboard() {
        long day = new GregorianCalendar(2026, 11, 18, 10, 0).getTimeInMillis();
        List<Pair<String, Series>> series = new ArrayList<>();
        // 0.00005 atm is small enough to check exponent formatting in the copied data.
        series.add(new Pair<>("wells", new Series(rows(day, 2, day + 60_000, 0.00005))));
        Chart<Time, Pressure> chart = show(() -> new Axis<Time>("date").setDateFormat(),
                () -> new Axis<Pressure>("pressure").setUnit(Pressure.atm(), Pressure.bar()), series, false);
        FxThread.run(() -> {
            // The copied text holds the series name, the axis names, a units row with an empty x
            // cell, then one tab-separated row per point, converted to bar: 2 atm gives 2.0265 and
            // 0.00005 atm gives 5.0662E-5.
            chart.dumpData();
            assertEquals("wells\ndate\tpressure\n\tbar\n18.12.2026 10:00:00\t2.0265\n18.12.2026 10:01:00\t5.0662E-5\n",
                    Clipboard.getSystemClipboard().getString());
            chart.dumpPlot();
            // the whole module, tick labels hanging over its edge included
            assertTrue(Clipboard.getSystemClipboard().getImage().getWidth() >= chart.getWidth());
        });

        // without axes settings both axes are plain linear numbers
        List<Pair<String, Series>> plain = new ArrayList<>();
        plain.add(new Pair<>("plain", new Series(rows(0, 0, 40, 7, 100, 10)).setColor("#ff0000").setPointSize(10)));
        // Null suppliers build the chart without axes settings.
        Chart<Time, Pressure> bare = show(null, null, plain, false);
        FxThread.run(() -> {
            assertEquals(Color.RED, pixel(bare, 40, 7));
            bare.dumpData();
            // With no date format and no unit the values are copied as plain numbers and no units
            // row is written.
            assertEquals("plain\n0\t0\n40\t7\n100\t10\n", Clipboard.getSystemClipboard().getString());
        });
    }
}
