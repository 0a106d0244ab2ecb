/*
 * Builds a demo window with a 3D chart, a table of well pressure measurements and a filter panel
 * placed side by side. The chart shows two data sets: a helix of points and a gradient surface.
 * The table and the filter both work on the same static Measurement.ROWS list. Table edits change
 * those row objects in place, so a later filter run sees the edited values. Pressing the filter's
 * Apply button replaces the table's items with the rows that pass the filter. Pressure is stored
 * in atm and converted to the unit chosen for its column only when it is shown or edited.
 */
package org.teldetia;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.control.TableColumn;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

import org.teldetia.annotations.Column;
import org.teldetia.annotations.Filter;
import org.teldetia.annotations.Unit;
import org.teldetia.impl.simple.Pressure;
import org.teldetia.impl.simple.Time;
import org.teldetia.model.chart3d.ChartData;
import org.teldetia.model.chart3d.enums.ColorMode;
import org.teldetia.model.chart3d.enums.PlotMode;
import org.teldetia.model.chart3d.settings.AxisSettings;
import org.teldetia.model.chart3d.settings.ChartSettings;
import org.teldetia.units.Group;
import org.teldetia.units.Units;
import org.teldetia.utils.ResourceBundleView;
import org.teldetia.view.cell.ChoiceBoxEditingCell;
import org.teldetia.view.cell.DateEditingCell;
import org.teldetia.view.cell.DoubleEditingCell;
import org.teldetia.view.cell.StringEditingCell;
import org.teldetia.view.chart3d.Chart3D;
import org.teldetia.view.component.FilterView;
import org.teldetia.view.component.TableView;

/**
 * Example of the parts Main does not show: a 3D chart of points and a surface, a table of
 * measurements with units, editing cells and a column selector, and its filter panel.
 */
public class Example extends Application {

    /**
     * Pattern matches the dd.MM.yyyy strings in Measurement.date. The filter parses each row's
     * date with it into epoch milliseconds for its range check.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    public void start(Stage stage) {
        // The X axis is in hr, Y in day and Z in atm, with system and current units equal on each
        // axis, so data values are plotted as given. The points are drawn with radius 6 and no
        // grid, and the second data set is drawn as a surface.
        Chart3D<Time, Time, Pressure> chart3D = new Chart3D<Time, Time, Pressure>()
                .setSettings(new ChartSettings<Time, Time, Pressure>().setTranslateZ(-1800)
                        .setAxisSettingsX(new AxisSettings<Time>("time").setSystemUnit(Time.hr()).setCurrentUnit(Time.hr()))
                        .setAxisSettingsY(new AxisSettings<Time>("period").setSystemUnit(Time.day()).setCurrentUnit(Time.day()))
                        .setAxisSettingsZ(new AxisSettings<Pressure>("pressure").setSystemUnit(Pressure.atm()).setCurrentUnit(Pressure.atm())))
                .setData(List.of(
                        new ChartData(getPoints()).setColorMode(ColorMode.GRADIENT).setRadius(6).setShowGrid(false),
                        new ChartData(getSurface()).setPlotMode(PlotMode.SURFACE).setColorMode(ColorMode.GRADIENT)))
                .build();
        chart3D.setMinSize(640, 600);

        MeasurementTable table = new MeasurementTable();
        table.setColumnRedactorVisible();
        HBox.setHgrow(table, Priority.ALWAYS);
        MeasurementFilter filter = new MeasurementFilter();
        // setAll replaces the table's rows with the filter's result. Rows that fail stay hidden
        // until the next apply, and the rows shown are still the shared ROWS objects.
        filter.getApplyBtn().setOnAction(event -> table.getTable().getItems().setAll(filter.applyFilter()));

        // At 1400 wide, about 760 pixels remain for the table and the filter beside the chart's
        // 640 minimum.
        stage.setScene(new Scene(new HBox(chart3D, table, filter), 1400, 600));
        stage.setTitle("teldetia example");
        stage.show();
    }

    /**
     * A helix of points: time in hr, period in days, pressure in atm.
     */
    private List<double[]> getPoints() {
        // Builds 40 points with t stepping by π/10, which makes two full turns (40 · π/10 = 4π) at
        // radius 3. z rises by 0.05 per point from -1 to 0.95; for example, i = 10 gives t = π and
        // the point (-3, ≈0, -0.5).
        List<double[]> ans = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            double t = i * Math.PI / 10;
            ans.add(new double[]{3 * Math.cos(t), 3 * Math.sin(t), i / 20.0 - 1});
        }
        return ans;
    }

    /**
     * z = sin x · cos y on a 25 × 25 grid.
     */
    private List<double[]> getSurface() {
        // Produces 625 points in row-major order, x outer and y inner. For example, i = 24 gives x
        // = -3 + 24 · 0.25 = 3, so both x and y cover [-3, 3].
        List<double[]> ans = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            for (int j = 0; j < 25; j++) {
                double x = -3 + i * 0.25;
                double y = -3 + j * 0.25;
                ans.add(new double[]{x, y, Math.sin(x) * Math.cos(y)});
            }
        }
        return ans;
    }

    /**
     * One pressure measurement of a well; the dependent filter lists measurements by their well.
     */
    public static class Measurement {

        private static final List<Measurement> ROWS = new ArrayList<>(List.of(
                new Measurement("North", "N-1", "10.12.2026", 210.5, "after workover"),
                new Measurement("North", "N-2", "14.12.2026", 198.0, ""),
                new Measurement("North", "N-3", "18.12.2026", 205.2, "new gauge"),
                new Measurement("South", "S-1", "01.12.2026", 180.4, ""),
                new Measurement("South", "S-2", "17.12.2026", 176.9, "shut in"),
                new Measurement("East", "E-1", "18.12.2026", 220.1, "")));

        @Column(name = "Field")
        @Filter(label = "Field", type = Filter.CHOICE, fill = "fields")
        private String field;

        /**
         * The dependence on "field" ties the well choices to the chosen field.
         */
        @Column(name = "Well", tooltip = "Well name, as in the field's register")
        @Filter(label = "Well", type = Filter.CHOICE, fill = "wells", dependence = "field")
        private String well;

        @Column(name = "COLUMN_DATE")
        @Filter(type = Filter.DATE)
        private String date;

        /**
         * Stored in atm and shown by default in bar; the table converts between the two through
         * the column's unit group.
         */
        @Column(name = "Pressure")
        @Unit(group = "org.teldetia.impl.simple.Pressure", systemUnit = "atm", defaultUnit = "bar")
        private double pressure;

        @Column(name = "Comment")
        @Filter(label = "Comment", type = Filter.TEXT)
        private String comment;

        public Measurement(String field, String well, String date, double pressure, String comment) {
            this.field = field;
            this.well = well;
            this.date = date;
            this.pressure = pressure;
            this.comment = comment;
        }

        public static List<String> fields() {
            return List.of("North", "South", "East");
        }

        /**
         * Returns the row objects themselves, not strings. Each one is displayed through toString
         * as its well name while still carrying its field.
         */
        public static List<Measurement> wells() {
            return ROWS;
        }

        @Override
        public String toString() {
            // Gives the well name, which is the text shown for a row wherever it is listed as a
            // choice, as the wells() rows are.
            return well;
        }
    }

    public static class MeasurementTable extends TableView<Measurement> {

        public MeasurementTable() {
            super(Measurement.class, ResourceBundleView.INSTANCE.getBundle());
        }

        @Override
        protected void initColumns() {
            // createColumn takes a key, a value getter, a cell factory and a commit handler. Each
            // commit handler writes the new value straight into the shared row object.
            TableColumn<Measurement, String> field = createColumn("field", param -> param.getValue().field,
                    column -> new ChoiceBoxEditingCell<>(Measurement.fields()), event -> event.getRowValue().field = event.getNewValue());
            TableColumn<Measurement, String> well = createColumn("well", param -> param.getValue().well,
                    column -> new StringEditingCell<>(), event -> event.getRowValue().well = event.getNewValue());
            TableColumn<Measurement, String> date = createColumn("date", param -> param.getValue().date,
                    column -> new DateEditingCell<>(), event -> event.getRowValue().date = event.getNewValue());
            // Pressure is kept in the system unit and shown in the unit chosen in the header's menu.
            TableColumn<Measurement, String> pressure = createColumn("pressure", param -> {
                        // unitMap gives this column's unit group. The shown value is the stored
                        // value times the system factor divided by the current factor, so 210.5
                        // atm shown in bar is 210.5 · 101325 / 100000 = 213.289125.
                        Group<?> group = unitMap.get(param.getTableColumn());
                        return String.valueOf(Units.convert(param.getValue().pressure, (org.teldetia.units.Unit) group.getSystemUnit(),
                                (org.teldetia.units.Unit) group.getCurrentUnit()));
                    },
                    column -> new DoubleEditingCell<>(), event -> {
                        Group<?> group = unitMap.get(event.getTableColumn());
                        // Converts back from the shown unit to atm before storing; for example,
                        // entering 200 in bar stores 200 · 100000 / 101325 ≈ 197.38.
                        event.getRowValue().pressure = Units.convert(Double.parseDouble(event.getNewValue()),
                                (org.teldetia.units.Unit) group.getCurrentUnit(), (org.teldetia.units.Unit) group.getSystemUnit());
                    });
            TableColumn<Measurement, String> comment = createColumn("comment", param -> param.getValue().comment,
                    column -> new StringEditingCell<>(), event -> event.getRowValue().comment = event.getNewValue());
            table.getColumns().setAll(List.of(field, well, date, pressure, comment));
            // The items are the ROWS objects themselves, so edits made here change the rows that
            // the filter reads.
            table.getItems().setAll(Measurement.ROWS);
            // Without this the editing cells installed above would never enter edit mode.
            table.setEditable(true);
        }

        @Override
        protected File getTempFile() {
            // A fixed name in the system temp directory, so each run finds the same file.
            return new File(System.getProperty("java.io.tmpdir"), "teldetia-example-table.json");
        }
    }

    public static class MeasurementFilter extends FilterView<Measurement> {

        public MeasurementFilter() {
            super(Measurement.class, ResourceBundleView.INSTANCE.getBundle());
        }

        @Override
        protected List<Measurement> applyFilter(Map<String, String> data) {
            // date-start and date-end arrive as epoch-millisecond strings and bound an inclusive
            // range.
            long start = Long.parseLong(data.get("date-start"));
            long end = Long.parseLong(data.get("date-end"));
            // An absent key leaves its filter out, so an empty map keeps every row whose date is
            // in range. The comment filter is a substring match, so an empty string matches every
            // row.
            return Measurement.ROWS.stream()
                    .filter(row -> !data.containsKey("field") || row.field.equals(data.get("field")))
                    .filter(row -> !data.containsKey("well") || row.well.equals(data.get("well")))
                    .filter(row -> !data.containsKey("comment") || row.comment.contains(data.get("comment")))
                    .filter(row -> {
                        try {
                            // The date is parsed at midnight in the default time zone, so a row on
                            // the end day passes only if date-end is at or after that midnight.
                            long time = DATE_FORMAT.parse(row.date).getTime();
                            return start <= time && time <= end;
                        } catch (ParseException e) {
                            // A row whose date does not parse is left out instead of failing the
                            // whole filter.
                            return false;
                        }
                    })
                    .collect(Collectors.toList());
        }
    }
}
