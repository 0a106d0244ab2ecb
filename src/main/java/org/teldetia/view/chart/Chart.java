/*
 * Plots series on a Canvas laid over a JavaFX LineChart: the chart supplies axes, grid and legend,
 * while the canvas is moved and sized to the chart's plot background and every point and line is
 * painted on it. The navigate settings hold the shared view bounds, the pixel scale and the zoom
 * flags. Autosize, scroll zoom and middle-button pan write the axis bounds and navigate, then call
 * draw, which defers prepareDraw to the FX thread. Data rows pass through prepareSeries, which
 * cuts and thins them for drawing, maps them through each axis's wrap and log10, and drops rows
 * failing ChartHelper.checkFinite. setSeries and setLegendVisible must run before build, since
 * initLegend reads them once, and nothing is painted until the runLater posted by build marks the
 * chart initialized.
 */
package org.teldetia.view.chart;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.WritableImage;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.util.Pair;
import javafx.util.StringConverter;

import org.teldetia.helper.ChartHelper;
import org.teldetia.units.Unit;
import org.teldetia.utils.FormatHelper;
import org.teldetia.utils.ResourceBundleView;
import org.teldetia.view.common.SimpleModule;

public class Chart<X, Y> extends SimpleModule {

    /**
     * SimpleDateFormat patterns: time-only tick labels, date-only tick labels, and the full
     * timestamp used when copying data.
     */
    public static final String TIME_DEFAULT_FORMAT = "HH:mm:ss";
    public static final String DATE_DEFAULT_FORMAT = "dd.MM.yyyy";
    public static final String DATE_FULL_FORMAT = "dd.MM.yyyy HH:mm:ss";

    /**
     * Fraction by which one scroll step shrinks (wheel up) or grows (wheel down) the distance from
     * the cursor to each axis bound.
     */
    private static final double SCROLL_ZOOM_RATIO = 0.1;
    @FXML
    protected Canvas canvas;
    @FXML
    protected LineChart<Number, Number> chart;
    @FXML
    protected NumberAxis xAxis;
    @FXML
    protected NumberAxis yAxis;

    /**
     * Plot area node of the LineChart; on each paint the canvas is placed over it and given its
     * size.
     */
    protected Region chartBackground;

    /**
     * Named series painted on the canvas; the name also becomes the legend entry and the heading
     * in copied data.
     */
    protected List<Pair<String, Series>> series;
    protected AxesSettings<X, Y> axesSettings;
    /**
     * Shared view state: data bounds, the pixels-per-unit scale from the last paint, the pan start
     * point and the zoom lock flags.
     */
    protected NavigateSettings navigate = new NavigateSettings();
    protected boolean isLegendVisible;

    /**
     * Set only inside the runLater posted by build; until then prepareDraw resizes the canvas but
     * paints nothing.
     */
    private boolean isChartInitialized;
    private Runnable afterInitializeAction;

    public Chart() {
        super("/fxml/view/chart/Chart.fxml", ResourceBundleView.INSTANCE.getBundle());
    }

    /**
     * Wires chart, canvas, axes, menu and legend, then posts the first autosize to the FX queue so
     * it runs after the current work; the first real paint follows from there.
     */
    public Chart<X, Y> build() {
        initChart();
        initCanvas();
        initAxes();
        initContextMenu();
        initLegend();
        renameView();

        Platform.runLater(() -> {
            isChartInitialized = true;
            autoSizeChart();
        });

        return this;
    }

    /**
     * Stores the given list reference; nothing is redrawn until the next draw, which then reads
     * the list as it stands.
     */
    public Chart<X, Y> setSeries(List<Pair<String, Series>> series) {
        this.series = series;
        return this;
    }

    /**
     * Reapplies axis formatters, unit menus and zero lines at once, so it works both before and
     * after build.
     */
    public Chart<X, Y> setAxesSettings(AxesSettings<X, Y> axesSettings) {
        this.axesSettings = axesSettings;
        initAxes();
        return this;
    }

    public Chart<X, Y> setZoomAvailable(boolean isZoomAvailable) {
        this.navigate.setZoomAvailable(isZoomAvailable);
        return this;
    }

    /**
     * Read only by initLegend inside build, so calling it after build changes nothing.
     */
    public Chart<X, Y> setLegendVisible(boolean isLegendVisible) {
        this.isLegendVisible = isLegendVisible;
        return this;
    }

    /**
     * The action runs once, after the first fit and draw of build.
     */
    public Chart<X, Y> setAfterInitializeAction(Runnable afterInitializeAction) {
        this.afterInitializeAction = afterInitializeAction;
        return this;
    }

    private void initChart() {
        // Found by its CSS style class; redrawing on each size change keeps the canvas aligned
        // with the plot area.
        chartBackground = (Region) chart.lookup(".chart-plot-background");
        chartBackground.widthProperty().addListener((observable, oldValue, newValue) -> {
            draw();
        });
        chartBackground.heightProperty().addListener((observable, oldValue, newValue) -> {
            draw();
        });
    }

    private void initCanvas() {

        // Every press records the pan start point, whatever the button.
        canvas.setOnMousePressed(event -> {
            navigate.setStartX(event.getX());
            navigate.setStartY(event.getY());

            // A double middle click refits the view to the data.
            if (event.getButton() == MouseButton.MIDDLE && event.getClickCount() == 2) {
                autoSizeChart();
            }

            onMousePressed(event);
        });

        canvas.setOnMouseDragged(event -> {
            if (navigate.isZoomAvailable()) {
                if (event.getButton() == MouseButton.MIDDLE) {
                    // Middle drag pans: the pixel offset divided by the pixels-per-unit scale of
                    // the last paint gives the shift in data units. X subtracts the offset so
                    // content follows the mouse; screen Y grows downward, so Y adds it. Example:
                    // at 4 px per unit, a 20 px drag to the right lowers both X bounds by 5.
                    xAxis.setUpperBound(xAxis.getUpperBound() + (navigate.getStartX() - event.getX()) / navigate.getScaleX());
                    xAxis.setLowerBound(xAxis.getLowerBound() + (navigate.getStartX() - event.getX()) / navigate.getScaleX());
                    yAxis.setUpperBound(yAxis.getUpperBound() + (event.getY() - navigate.getStartY()) / navigate.getScaleY());
                    yAxis.setLowerBound(yAxis.getLowerBound() + (event.getY() - navigate.getStartY()) / navigate.getScaleY());
                    // Resetting the start point on every event makes each shift incremental
                    // instead of measured from the press.
                    navigate.setStartX(event.getX());
                    navigate.setStartY(event.getY());
                    navigate.setMaxX(xAxis.getUpperBound());
                    navigate.setMinX(xAxis.getLowerBound());
                    navigate.setMaxY(yAxis.getUpperBound());
                    navigate.setMinY(yAxis.getLowerBound());
                    draw();
                }
            }

            onMouseDragged(event);
        });

        canvas.setOnMouseReleased(event -> {
            onMouseReleased(event);
        });

        canvas.setOnScroll(event -> {
            canvas.requestFocus();
            if (navigate.isZoomAvailable()) {
                // Cursor position in data units; zooming scales distances around it, so the point
                // under the cursor stays in place.
                double x = unconvertX(event.getX());
                double y = unconvertY(event.getY());

                double top = yAxis.getUpperBound() - y;
                double bottom = y - yAxis.getLowerBound();

                double left = x - xAxis.getLowerBound();
                double right = xAxis.getUpperBound() - x;

                // Example: X bounds 0..100 with the cursor at 40 give left 40 and right 60; wheel
                // up scales them to 36 and 54, so the new bounds are 4..94.
                if (event.getDeltaY() > 0) {
                    top *= (1 - SCROLL_ZOOM_RATIO);
                    bottom *= (1 - SCROLL_ZOOM_RATIO);
                    left *= (1 - SCROLL_ZOOM_RATIO);
                    right *= (1 - SCROLL_ZOOM_RATIO);
                }

                if (event.getDeltaY() < 0) {
                    top *= (1 + SCROLL_ZOOM_RATIO);
                    bottom *= (1 + SCROLL_ZOOM_RATIO);
                    left *= (1 + SCROLL_ZOOM_RATIO);
                    right *= (1 + SCROLL_ZOOM_RATIO);
                }

                // While Control is held X stays unchanged and only Y zooms; while Alt is held the
                // reverse.
                if (!navigate.isZoomW()) {
                    xAxis.setUpperBound(x + right);
                    xAxis.setLowerBound(x - left);
                }

                if (!navigate.isZoomH()) {
                    yAxis.setUpperBound(y + top);
                    yAxis.setLowerBound(y - bottom);
                }

                // Tick spacing follows the new range, and navigate is set to match the axes.
                setTickUnits();
                navigate.setMaxX(xAxis.getUpperBound());
                navigate.setMinX(xAxis.getLowerBound());
                navigate.setMaxY(yAxis.getUpperBound());
                navigate.setMinY(yAxis.getLowerBound());

                draw();
            }

            onMouseScrolled(event);
        });

        // Control and Alt set the zoom lock flags while held; the canvas only gets key events with
        // focus, which a scroll requests.
        canvas.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.CONTROL) {
                navigate.setZoomW(true);
            } else if (event.getCode() == KeyCode.ALT) {
                navigate.setZoomH(true);
            }
            onKeyPressed(event);
        });

        canvas.setOnKeyReleased(event -> {
            if (event.getCode() == KeyCode.CONTROL) {
                navigate.setZoomW(false);
            } else if (event.getCode() == KeyCode.ALT) {
                navigate.setZoomH(false);
            }
            onKeyReleased(event);
        });
    }

    private void initAxes() {
        if (axesSettings != null) {
            // Formatters are applied in the order log, date, positive; each setTickLabelFormatter
            // replaces the previous one, so on an axis with several flags the last one applied
            // wins.
            initUnit(axesSettings.getXAxis(), xAxis);
            initUnit(axesSettings.getYAxis(), yAxis);

            if (axesSettings.getXAxis().isLogScale()) {
                initLogScale(xAxis);
            }

            if (axesSettings.getYAxis().isLogScale()) {
                initLogScale(yAxis);
            }

            // With both axes logarithmic, every chart resize recomputes the equal-scale bounds and
            // repaints.
            if (axesSettings.getXAxis().isLogScale() && axesSettings.getYAxis().isLogScale()) {
                chart.widthProperty().addListener(observable -> {
                    setLogAxesBindings();
                    setAxesBounds();
                    draw();
                });

                chart.heightProperty().addListener(observable -> {
                    setLogAxesBindings();
                    setAxesBounds();
                    draw();
                });
            }

            if (axesSettings.getXAxis().isDateFormat()) {
                initDateFormat(xAxis);
            }

            if (axesSettings.getYAxis().isDateFormat()) {
                initDateFormat(yAxis);
            }

            if (axesSettings.getXAxis().isOnlyPositive()) {
                initPositiveFormat(xAxis);
            }

            if (axesSettings.getYAxis().isOnlyPositive()) {
                initPositiveFormat(yAxis);
            }

            // forceZero only shows the chart's zero line; it does not move the bounds.
            if (axesSettings.getXAxis().isForceZero()) {
                chart.setVerticalZeroLineVisible(true);
            }

            if (axesSettings.getYAxis().isForceZero()) {
                chart.setHorizontalZeroLineVisible(true);
            }
        }
    }

    private void initContextMenu() {
        MenuItem copyPlot = new MenuItem(bundle.getString("MENU_COPY_PLOT"));
        copyPlot.setOnAction(event -> {
            dumpPlot();
        });

        MenuItem copyData = new MenuItem(bundle.getString("MENU_COPY_DATA"));
        copyData.setOnAction(event -> {
            dumpData();
        });

        ContextMenu menu = new ContextMenu(
                copyPlot,
                copyData
        );

        // Right click opens the menu at the pointer; left click closes it.
        canvas.setOnMouseClicked(event -> {
            if (event.getButton() == MouseButton.SECONDARY) {
                menu.show(canvas, event.getScreenX(), event.getScreenY());
            } else if (event.getButton() == MouseButton.PRIMARY) {
                menu.hide();
            }
        });
    }

    private void initLegend() {
        // The LineChart gets one empty series per entry only so its legend lists the names; the
        // data itself is painted on the canvas.
        if (isLegendVisible) {
            for (Pair<String, Series> entry : series) {
                XYChart.Series<Number, Number> legendSeries = new XYChart.Series<>();
                legendSeries.setName(entry.getKey());
                chart.getData().add(legendSeries);
            }

            chart.setLegendVisible(true);
        }
    }

    protected void dumpPlot() {
        // Snapshots the whole module, with axes and labels, not just the canvas.
        WritableImage image = this.snapshot(new SnapshotParameters(), null);
        ClipboardContent cc = new ClipboardContent();
        cc.putImage(image);
        Clipboard.getSystemClipboard().setContent(cc);
    }

    /**
     * Builds tab-separated text per series: its name, then axis names and unit names when settings
     * exist, then one x and y pair per row. prepareSeries runs with isForDump, so log axes export
     * linear values; date axes print the epoch milliseconds in the full format.
     */
    public void dumpData() {
        StringBuilder data = new StringBuilder();
        DateFormat dateFormat = new SimpleDateFormat(DATE_FULL_FORMAT);

        for (Pair<String, Series> entry : series) {
            data.append(entry.getKey()).append("\n");
            if (axesSettings != null) {
                data.append(axesSettings.getXAxis().getName()).append("\t").append(axesSettings.getYAxis().getName()).append("\n");
                Unit<X> xUnit = axesSettings.getXAxis().getUnit();
                Unit<Y> yUnit = axesSettings.getYAxis().getUnit();
                data.append(xUnit != null ? xUnit.getName() : "").append("\t").append(yUnit != null ? yUnit.getName() : "").append("\n");
            }

            List<double[]> rows = prepareSeries(entry.getValue().getData(), true, false);
            for (double[] row : rows) {
                data.append(axesSettings != null && axesSettings.getXAxis().isDateFormat() ? dateFormat.format(new Date((long) row[0])) : FormatHelper.formatDoubleToString(row[0])).append("\t");
                data.append(axesSettings != null && axesSettings.getYAxis().isDateFormat() ? dateFormat.format(new Date((long) row[1])) : FormatHelper.formatDoubleToString(row[1])).append("\n");
            }
        }

        ClipboardContent clipboardContent = new ClipboardContent();
        clipboardContent.putString(data.toString());
        Clipboard.getSystemClipboard().setContent(clipboardContent);
    }

    /**
     * For a changeable unit, each menu item switches the unit by the item's text, then relabels
     * the axes and refits the view.
     */
    private void initUnit(Axis<?> axis, NumberAxis chartAxis) {
        if (axis.isUnitChangeable()) {
            for (MenuItem item : axis.getMenu().getItems()) {
                item.setOnAction(event -> {
                    axis.setUnitByName(item.getText());
                    renameView();
                    autoSizeChart();
                });
            }

            chartAxis.setOnMouseClicked(event -> {
                axis.getMenu().show(xAxis, event.getScreenX(), event.getScreenY());
            });
        }
    }

    private void initLogScale(NumberAxis axis) {

        // One tick per unit of log10, that is one per decade, with one minor tick between;
        // setTickUnits leaves log axes alone to keep this.
        axis.setTickUnit(1.0);
        axis.setMinorTickCount(1);
        axis.setTickLabelFormatter(new StringConverter<Number>() {
            @Override
            public String toString(Number number) {
                // Ticks are log10 values. From -3 to 3 the label is 10^v cut to three decimals: 2
                // gives 100.0, -2 gives 0.01. Outside that range it is 1E plus v rounded away from
                // zero: 5 gives 1E5, -3.5 gives 1E-4. Only a NaN tick keeps the initial text.
                String str = "NaN";

                if (number.doubleValue() < 300) {
                    str = String.valueOf(BigDecimal.valueOf(Math.pow(10, number.doubleValue())).setScale(3, RoundingMode.DOWN).doubleValue());
                }
                if (number.doubleValue() < -3) {
                    str = "1E" + BigDecimal.valueOf(number.doubleValue()).setScale(0, RoundingMode.UP).intValue();
                }
                if (number.doubleValue() > 3) {
                    str = "1E" + BigDecimal.valueOf(number.doubleValue()).setScale(0, RoundingMode.UP).intValue();
                }

                return str;
            }

            @Override
            public Number fromString(String string) {
                return 0;
            }
        });
    }

    private void initDateFormat(NumberAxis axis) {

        axis.setTickLabelFormatter(new StringConverter<Number>() {
            // Day of year of the last label formatted; it starts at 0, which no day of year
            // equals, so the first label always shows a date.
            int previousDay;

            @Override
            public String toString(Number object) {

                // Ticks are epoch milliseconds; from one day per tick upward every label is a
                // plain date.
                DateFormat dateFormat = new SimpleDateFormat(DATE_DEFAULT_FORMAT);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(object.longValue()));

                // Below one day per tick show times, marking the first tick of a new day with its date
                if (axis.getTickUnit() < 86400000L) {
                    dateFormat = new SimpleDateFormat(TIME_DEFAULT_FORMAT);
                    if (previousDay != calendar.get(Calendar.DAY_OF_YEAR)) {
                        dateFormat = new SimpleDateFormat("|" + DATE_DEFAULT_FORMAT + "|");
                    }
                }

                String value = dateFormat.format(calendar.getTime());
                // Updated after formatting, so each label depends on the label requested before
                // it.
                previousDay = calendar.get(Calendar.DAY_OF_YEAR);

                return value;
            }

            @Override
            public Number fromString(String string) {
                return 0;
            }
        });
    }

    private void initPositiveFormat(NumberAxis axis) {
        axis.setTickLabelFormatter(new StringConverter<Number>() {

            @Override
            public String toString(Number object) {
                // Negative ticks get an empty label, so only zero and above are labelled.
                return object.doubleValue() < 0 ? "" : FormatHelper.formatDoubleToString(object.doubleValue());
            }

            @Override
            public Number fromString(String string) {
                return 0;
            }
        });
    }

    /**
     * Data value to canvas pixel; the unconvert methods map mouse pixels back to data values.
     */
    protected double convertX(double x) {
        return ChartHelper.convert(xAxis.getLowerBound(), xAxis.getUpperBound(), canvas.getWidth(), x);
    }

    /**
     * Flipped because canvas Y grows downward while data Y grows upward.
     */
    protected double convertY(double y) {
        return canvas.getHeight() - ChartHelper.convert(yAxis.getLowerBound(), yAxis.getUpperBound(), canvas.getHeight(), y);
    }

    protected double unconvertX(double x) {
        return ChartHelper.unconvert(xAxis.getLowerBound(), xAxis.getUpperBound(), canvas.getWidth(), x);
    }

    protected double unconvertY(double y) {
        return ChartHelper.unconvert(yAxis.getLowerBound(), yAxis.getUpperBound(), canvas.getHeight(), canvas.getHeight() - y);
    }

    /**
     * Fits bounds to the auto-sized series, then pads each side by a tenth of the range: data X of
     * 0..100 becomes -10..110. With both axes logarithmic the bounds are then widened to equal
     * scale.
     */
    private void autoSizeChart() {
        calcAxisBounds();
        final double deltaX = (navigate.getMaxX() - navigate.getMinX()) / 10.0;
        final double deltaY = (navigate.getMaxY() - navigate.getMinY()) / 10.0;
        navigate.setMinX(navigate.getMinX() - deltaX);
        navigate.setMaxX(navigate.getMaxX() + deltaX);
        navigate.setMinY(navigate.getMinY() - deltaY);
        navigate.setMaxY(navigate.getMaxY() + deltaY);

        if (axesSettings != null && axesSettings.getXAxis().isLogScale() && axesSettings.getYAxis().isLogScale()) {
            setLogAxesBindings();
        }

        setAxesBounds();
        draw();
    }

    private void setLogAxesBindings() {

        // Widens the axis with fewer units per pixel until both match, so a decade is equally long
        // on screen on both axes. Example: X range 4 over 400 px is 0.01 per px and Y range 2 over
        // 100 px is 0.02; X grows by 2 on each side to a range of 8, giving 0.02 per px.
        double fx = navigate.getMaxX() - navigate.getMinX();
        double fy = navigate.getMaxY() - navigate.getMinY();

        // Before the axes are laid out their size is 0, so the chart's size is used instead.
        double scaleX = fx / (xAxis.getWidth() > 0 ? xAxis.getWidth() : chart.getWidth());
        double scaleY = fy / (yAxis.getHeight() > 0 ? yAxis.getHeight() : chart.getHeight());

        if (scaleX > scaleY) {
            double delta = ((fy * scaleX) / scaleY - fy) / 2;
            navigate.setMinY(navigate.getMinY() - delta);
            navigate.setMaxY(navigate.getMaxY() + delta);
        } else {
            double delta = ((fx * scaleY) / scaleX - fx) / 2;
            navigate.setMinX(navigate.getMinX() - delta);
            navigate.setMaxX(navigate.getMaxX() + delta);
        }
    }

    /**
     * Copies navigate's bounds onto the axes, the step shared by autosize and the log-log resize
     * listeners.
     */
    private void setAxesBounds() {

        xAxis.setLowerBound(navigate.getMinX());
        xAxis.setUpperBound(navigate.getMaxX());
        yAxis.setLowerBound(navigate.getMinY());
        yAxis.setUpperBound(navigate.getMaxY());

        setTickUnits();
    }

    private void setTickUnits() {
        // Aims at about ten ticks; a step above 1 is truncated to an integer: range 37 gives 3,
        // while range 5 keeps 0.5.
        double xTickUnit = (xAxis.getUpperBound() - xAxis.getLowerBound()) / 10.0;
        double yTickUnit = (yAxis.getUpperBound() - yAxis.getLowerBound()) / 10.0;

        if (xTickUnit > 1) xTickUnit = (int)xTickUnit;
        if (yTickUnit > 1) yTickUnit = (int)yTickUnit;

        // Log axes keep the one-per-decade unit set by initLogScale.
        if (axesSettings == null || !axesSettings.getXAxis().isLogScale()) {
            xAxis.setTickUnit(xTickUnit);
        }

        if (axesSettings == null || !axesSettings.getYAxis().isLogScale()) {
            yAxis.setTickUnit(yTickUnit);
        }
    }

    private void calcAxisBounds() {

        // Only series with auto-size enabled widen these bounds, so without one that has points
        // the previous bounds are kept.
        if (series == null || series.stream().noneMatch(e -> e.getValue().isAutoSizeEnable() && e.getValue().getData().size() > 0)) return;

        // Starting from the infinities lets the first row set every bound; bounds are in display
        // units, with log10 already applied on log axes.
        navigate.setMinX(Double.POSITIVE_INFINITY);
        navigate.setMaxX(Double.NEGATIVE_INFINITY);
        navigate.setMinY(Double.POSITIVE_INFINITY);
        navigate.setMaxY(Double.NEGATIVE_INFINITY);

        for (Pair<String, Series> entry : series) {
            if (entry.getValue().isAutoSizeEnable()) {
                List<double[]> rows = prepareSeries(entry.getValue().getData(), false, false);

                for (double[] row : rows) {
                    navigate.setMinX(Math.min(navigate.getMinX(), row[0]));
                    navigate.setMaxX(Math.max(navigate.getMaxX(), row[0]));
                    navigate.setMinY(Math.min(navigate.getMinY(), row[1]));
                    navigate.setMaxY(Math.max(navigate.getMaxY(), row[1]));
                }
            }
        }
    }

    private List<double[]> prepareSeries(List<double[]> series, boolean isForDump, boolean isForDraw) {

        // Without settings both axes are linear. The visible axis bounds are first mapped into
        // stored units, then the data is cut to the visible X range and thinned to the canvas
        // size.
        if (isForDraw) {
            double lx = getAxisBound(true, xAxis.getLowerBound());
            double ux = getAxisBound(true, xAxis.getUpperBound());
            double ly = getAxisBound(false, yAxis.getLowerBound());
            double uy = getAxisBound(false, yAxis.getUpperBound());
            series = ChartHelper.cutSeries(series, lx, ux, axesSettings != null && axesSettings.getXAxis().isLogScale());
            series = ChartHelper.filterSeries(series,
                    (int)canvas.getWidth(),
                    (int)canvas.getHeight(),
                    lx, ux, ly, uy,
                    axesSettings != null && axesSettings.getXAxis().isLogScale(),
                    axesSettings != null && axesSettings.getYAxis().isLogScale()
            );
        }

        // Without settings rows are kept as they are. Otherwise each value goes through its axis's
        // wrap, and log10 is applied for drawing and fitting but not for dumps; log10 turns zero
        // into -Infinity and a negative value into NaN before the checkFinite test.
        List<double[]> ans = new ArrayList<>();
        if (axesSettings == null) {
            for (double[] row : series) {
                if (ChartHelper.checkFinite(row[0], row[1]))
                    ans.add(row);
            }
        } else {
            for (double[] row : series) {
                double[] newRow = new double[] {
                        axesSettings.getXAxis().wrap(row[0]),
                        axesSettings.getYAxis().wrap(row[1])
                };
                if (!isForDump && axesSettings.getXAxis().isLogScale())
                    newRow[0] = Math.log10(newRow[0]);
                if (!isForDump && axesSettings.getYAxis().isLogScale())
                    newRow[1] = Math.log10(newRow[1]);

                if (ChartHelper.checkFinite(newRow[0], newRow[1])) {
                    ans.add(newRow);
                }
            }
        }

        return ans;
    }

    /**
     * Maps a displayed bound back to stored units: undo log10, unwrap, then apply log10 again, so
     * on a log axis the result is log10 of a stored value and goes along with the log flag.
     * Example: a log bound of 2 becomes 100, is unwrapped, and its log10 is returned.
     */
    private double getAxisBound(boolean isX, double d) {
        if (axesSettings != null) {
            if ((isX ? axesSettings.getXAxis() : axesSettings.getYAxis()).isLogScale()) {
                d = Math.pow(10, d);
            }
            d = (isX ? axesSettings.getXAxis() : axesSettings.getYAxis()).unwrap(d);
            if ((isX ? axesSettings.getXAxis() : axesSettings.getYAxis()).isLogScale()) {
                d = Math.log10(d);
            }
        }

        return d;
    }

    private void resizeCanvasW() {
        // The canvas follows the plot background's position, shifted by a fixed 5 px, and takes
        // its size.
        double x = chartBackground.getLayoutX() + 5;
        double w = chartBackground.getWidth();
        AnchorPane.setLeftAnchor(canvas, x);
        canvas.setWidth(w);
    }

    private void resizeCanvasH() {
        double y = chartBackground.getLayoutY() + 5;
        double h = chartBackground.getHeight();
        AnchorPane.setTopAnchor(canvas, y);
        canvas.setHeight(h);
    }

    /**
     * Posts the paint to the FX queue, so it runs after the current handler and reads bounds and
     * layout as they are then; each call posts its own paint.
     */
    private void draw() {
        Platform.runLater(this::prepareDraw);
    }

    private void prepareDraw() {

        resizeCanvasW();
        resizeCanvasH();

        if (canvas.getWidth() > 0 && canvas.getHeight() > 0 && isChartInitialized) {

            // Pixels per data unit, read by the middle-drag pan.
            navigate.setScaleX(canvas.getWidth() / (xAxis.getUpperBound() - xAxis.getLowerBound()));
            navigate.setScaleY(canvas.getHeight() / (yAxis.getUpperBound() - yAxis.getLowerBound()));

            canvas.getGraphicsContext2D().clearRect(0, 0, canvas.getWidth(), canvas.getHeight());

            if (series != null) {
                for (Pair<String, Series> entry : series) {
                    // All point layers are painted before any line layer, so the lines of every
                    // series lie over the points.
                    if (entry.getValue().isPointPrint()) {
                        List<double[]> rows = prepareSeries(entry.getValue().getData(), false, true);
                        canvas.getGraphicsContext2D().setFill(Color.web(entry.getValue().getColor()));

                        for (double[] row : rows) {
                            // Shifted by half the point size so the oval is centred on the data
                            // point.
                            double x = convertX(row[0]) - entry.getValue().getPointSize() / 2.0;
                            double y = convertY(row[1]) - entry.getValue().getPointSize() / 2.0;

                            if (ChartHelper.checkFinite(x, y)) {
                                canvas.getGraphicsContext2D().fillOval(x, y,
                                        entry.getValue().getPointSize(),
                                        entry.getValue().getPointSize());
                            }
                        }

                    }
                }

                for (Pair<String, Series> entry : series) {
                    if (entry.getValue().isLinePrint()) {
                        List<double[]> rows = prepareSeries(entry.getValue().getData(), false, true);
                        canvas.getGraphicsContext2D().setLineWidth(entry.getValue().getLineSize());
                        canvas.getGraphicsContext2D().setStroke(Color.web(entry.getValue().getColor()));

                        // Joins consecutive rows; with fewer than two rows no line is drawn.
                        for (int i = 0; i < rows.size() - 1; i++) {
                            double x = convertX(rows.get(i)[0]);
                            double y = convertY(rows.get(i)[1]);
                            double x1 = convertX(rows.get(i + 1)[0]);
                            double y1 = convertY(rows.get(i + 1)[1]);

                            if (ChartHelper.checkFinite(x, y, x1, y1)) {
                                canvas.getGraphicsContext2D().strokeLine(x, y, x1, y1);
                            }
                        }
                    }
                }
            }

            // Subclass drawing goes on top of the series.
            customDraw(canvas);

            if (afterInitializeAction != null) {
                // Cleared before posting, so the action runs once, after the first paint that
                // reaches this point.
                Runnable action = afterInitializeAction;
                afterInitializeAction = null;
                Platform.runLater(action);
            }
        }
    }

    /**
     * Empty hooks for subclasses; each is called after the canvas has done its own handling of the
     * same event.
     */
    protected void onMousePressed(MouseEvent event) {

    }

    protected void onMouseDragged(MouseEvent event) {

    }

    protected void onMouseReleased(MouseEvent event) {

    }

    protected void onMouseScrolled(ScrollEvent event) {

    }

    protected void onKeyPressed(KeyEvent event) {

    }

    protected void onKeyReleased(KeyEvent event) {

    }

    protected void customDraw(Canvas canvas) {

    }

    /**
     * Each label is the bundle text for the axis name, or the raw name when the bundle lookup
     * throws, plus ", unit" when a unit exists; an empty name leaves the label unchanged. Any
     * exception, such as with no axis settings, is caught and leaves the labels as they were.
     */
    protected void renameView() {
        try {
            boolean hasUnit = axesSettings.getXAxis().getUnit() != null;
            String str;
            try {
                str = bundle.getString(axesSettings.getXAxis().getName());
            } catch (Exception ignore) {
                str = axesSettings.getXAxis().getName();
            }

            if (!str.equals("")) {
                xAxis.setLabel(str + (hasUnit ? ", " + axesSettings.getXAxis().getUnit().getName() : ""));
            }

            hasUnit = axesSettings.getYAxis().getUnit() != null;
            try {
                str = bundle.getString(axesSettings.getYAxis().getName());
            } catch (Exception ignore) {
                str = axesSettings.getYAxis().getName();
            }

            if (!str.equals("")) {
                yAxis.setLabel(str + (hasUnit ? ", " + axesSettings.getYAxis().getUnit().getName() : ""));
            }
        } catch (Exception ignore) {
        }
    }
}
