/*
 * Shows SampleTable, a TableView whose four columns come from createColumn calls that pair each
 * Sample field with an editing cell and a commit handler. The tests check headers, tooltips and
 * unit menus taken from the field annotations, Escape clearing the selection, copying rows to the
 * clipboard, saving and restoring the column layout, and which typed input each editing cell
 * commits. The layout file location is the static layout, which show sets to the test's temp
 * directory before the table is built, because getTempFile returns it. Each shown stage is
 * recorded and closed after the test.
 */
package org.teldetia.view.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.teldetia.FxThread;
import org.teldetia.annotations.Column;
import org.teldetia.annotations.Unit;
import org.teldetia.units.Group;
import org.teldetia.units.Units;
import org.teldetia.utils.FileHelper;
import org.teldetia.utils.ResourceBundleView;
import org.teldetia.view.cell.ChoiceBoxEditingCell;
import org.teldetia.view.cell.DateEditingCell;
import org.teldetia.view.cell.DoubleEditingCell;
import org.teldetia.view.cell.StringEditingCell;
import org.teldetia.view.items.ColumnSelectorView;

class TableViewTest {

    static class Sample {
        /**
         * The tooltip key resolves to "Today" and the COLUMN_DATE key to "Date" through the
         * bundle.
         */
        @Column(name = "Name", tooltip = "COLUMN_TODAY")
        String name;
        @Column(name = "COLUMN_DATE")
        String date;
        @Column(name = "Pressure")
        @Unit(group = "org.teldetia.impl.simple.Pressure", systemUnit = "atm", defaultUnit = "atm")
        double pressure;
        @Column(name = "Kind")
        String kind;

        Sample(String name, String date, double pressure, String kind) {
            this.name = name;
            this.date = date;
            this.pressure = pressure;
            this.kind = kind;
        }
    }

    /**
     * Static so that getTempFile can return it; a second show in the same test points at the same
     * file and reads back what the first table saved.
     */
    static File layout;

    static class SampleTable extends TableView<Sample> {

        SampleTable() {
            super(Sample.class, ResourceBundleView.INSTANCE.getBundle());
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        protected void initColumns() {
            // Each createColumn call takes a field key, a value function, a cell factory and a
            // commit handler.
            table.getColumns().setAll(List.of(
                    createColumn("name", p -> p.getValue().name, c -> new StringEditingCell<>(), e -> e.getRowValue().name = e.getNewValue()),
                    createColumn("date", p -> p.getValue().date, c -> new DateEditingCell<>(), e -> e.getRowValue().date = e.getNewValue()),
                    createColumn("pressure", p -> {
                        // The column's unit group is looked up on each read, so picking another
                        // unit changes the numbers shown; for example, 2 atm reads as 202.65 kPa.
                        Group group = unitMap.get(p.getTableColumn());
                        return String.valueOf(Units.convert(p.getValue().pressure, group.getSystemUnit(), group.getCurrentUnit()));
                    }, c -> new DoubleEditingCell<>(), e -> e.getRowValue().pressure = Double.parseDouble(e.getNewValue())),
                    createColumn("kind", p -> p.getValue().kind, c -> new ChoiceBoxEditingCell<>(List.of("oil", "gas")),
                            e -> e.getRowValue().kind = e.getNewValue())));
            // Rows are loaded inside initColumns, so every new SampleTable starts with the same
            // two rows.
            table.getItems().setAll(new Sample("a", "01.12.2026", 1, "oil"), new Sample("b", "02.12.2026", 2, "gas"));
            table.setEditable(true);
        }

        @Override
        protected File getTempFile() {
            return layout;
        }
    }

    private final List<Stage> stages = new ArrayList<>();

    @AfterEach
    void close() {
        FxThread.run(() -> stages.forEach(Stage::close));
    }

    private SampleTable show(Path dir) {
        layout = dir.resolve("layout.json").toFile();
        return FxThread.call(() -> {
            SampleTable table = new SampleTable();
            table.setColumnRedactorVisible();
            Stage stage = new Stage();
            stage.setScene(new Scene(table, 600, 300));
            stage.show();
            stages.add(stage);
            return table;
        });
    }

    private static List<String> headers(SampleTable table) {
        // Headers are read from the Label graphic, whose text adds ", unit" for unit columns.
        return table.getTable().getColumns().stream().map(c -> ((Label) c.getGraphic()).getText()).collect(Collectors.toList());
    }

    @Test
    void columnsTakeHeadersTooltipsAndUnitMenusFromTheirFieldsAndEscClearsTheSelection(@TempDir Path dir) {
        SampleTable table = show(dir);
        FxThread.run(() -> {
            assertEquals(List.of("Name", "Date", "Pressure, atm", "Kind"), headers(table));
            assertEquals("Today", ((Label) table.getTable().getColumns().get(0).getGraphic()).getTooltip().getText());
            TableColumn<Sample, ?> pressure = table.getTable().getColumns().get(2);
            // The menu lists the Pressure group's units in order, so index 1 is kPa.
            assertEquals(List.of("Pa", "kPa", "atm", "bar"),
                    pressure.getContextMenu().getItems().stream().map(i -> i.getText()).collect(Collectors.toList()));
            pressure.getContextMenu().getItems().get(1).fire();
            assertEquals("Pressure, kPa", headers(table).get(2));
            assertEquals("202.65", pressure.getCellObservableValue(1).getValue());

            table.getTable().getSelectionModel().select(1);
            // Escape pressed on the table empties its selection.
            Event.fireEvent(table.getTable(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ESCAPE, false, false, false, false));
            assertTrue(table.getTable().getSelectionModel().isEmpty());
        });
    }

    @Test
    void columnLayoutIsSavedOnChangeAndRestoredWithTheColumnSelector(@TempDir Path dir) {
        SampleTable first = show(dir);
        FxThread.run(() -> {
            // With no saved layout yet, the selector holds nothing; after a restore, the second
            // table has one entry per column.
            assertTrue(first.columnSelector.getChildren().isEmpty());
            // Kind moves to the front, Name (now index 1) is hidden and Date (now index 2) is
            // widened to 140.
            TableColumn<Sample, ?> kind = first.getTable().getColumns().remove(3);
            first.getTable().getColumns().add(0, kind);
            first.getTable().getColumns().get(1).setVisible(false);
            first.getTable().getColumns().get(2).setPrefWidth(140);
        });
        // The layout is written after the change rather than at once, so the test polls the file
        // until the width appears.
        FxThread.until(() -> FileHelper.loadStringFile(layout).toString().contains("\"size\":140.0"));

        SampleTable second = show(dir);
        FxThread.run(() -> {
            assertEquals(List.of("Kind", "Name", "Date", "Pressure, atm"), headers(second));
            TableColumn<Sample, ?> name = second.getTable().getColumns().get(1);
            assertFalse(name.isVisible());
            assertEquals(140, second.getTable().getColumns().get(2).getPrefWidth());
            assertEquals(4, second.columnSelector.getChildren().size());
            ColumnSelectorView<?> selector = (ColumnSelectorView<?>) second.columnSelector.getChildren().get(1);
            assertEquals("Name", ((Label) selector.lookup("#label")).getText());
            ((CheckBox) selector.lookup("#cb")).setSelected(true);
            assertTrue(name.isVisible());
        });
    }

    @Test
    void copyDataCopiesTheSelectedRowsOrAllAndShowsAToast(@TempDir Path dir) {
        SampleTable table = show(dir);
        FxThread.run(() -> {
            table.getTable().getSelectionModel().select(1);
            // The first menu item copies: a header line and then the selected row, with a tab
            // after every cell, including the last, and a newline after every line.
            table.getTable().getContextMenu().getItems().get(0).fire();
            assertEquals("Name\tDate\tPressure, atm\tKind\t\nb\t02.12.2026\t2.0\tgas\t\n", Clipboard.getSystemClipboard().getString());
            // The toast is a showing Popup whose first content node is a Label.
            assertTrue(Window.getWindows().stream().anyMatch(w -> w instanceof Popup && w.isShowing()
                    && ((Label) ((Popup) w).getContent().get(0)).getText().equals("Data copied to the clipboard")));
            table.getTable().getSelectionModel().clearSelection();
            table.getTable().getContextMenu().getItems().get(0).fire();
            // With nothing selected, all rows are copied: the header plus two rows gives three
            // lines.
            assertEquals(3, Clipboard.getSystemClipboard().getString().split("\n").length);
        });
    }

    private static <N extends Node> Optional<N> editing(SampleTable table, int row, int column, Class<N> type) {
        // After edit() starts editing, layout() makes the cell build its editor; the search then
        // takes the first visible node of the type whose parent is an editing cell, and is empty
        // when no editor appears.
        table.getTable().edit(row, (TableColumn) table.getTable().getColumns().get(column));
        table.getTable().layout();
        return table.getTable().lookupAll("*").stream().filter(n -> type.isInstance(n) && n.isVisible()
                && n.getScene() != null && n.getParent() != null && ((javafx.scene.control.TableCell<?, ?>) n.getParent()).isEditing())
                .map(type::cast).findFirst();
    }

    private static <N extends Node> N editor(SampleTable table, int row, int column, Class<N> type) {
        return editing(table, row, column, type).orElseThrow();
    }

    /**
     * Appending one character at a time sends each step through the field's input rules as a
     * separate change, unlike a single replaceText.
     */
    private static void type(TextField field, String keys) {
        for (char key : keys.toCharArray()) {
            field.appendText(String.valueOf(key));
        }
    }

    @Test
    void editingCellsCommitWhatTheirFormatsAllow(@TempDir Path dir) {
        SampleTable table = show(dir);
        FxThread.run(() -> {
            Sample row = table.getTable().getItems().get(0);
            TextField number = editor(table, 0, 2, TextField.class);
            // "12.5" is accepted, while the whole replacements "12.5x" and "1e5" are refused, so
            // the text stays "12.5" and Enter commits 12.5.
            number.replaceText(0, number.getLength(), "12.5");
            number.replaceText(0, number.getLength(), "12.5x");
            number.replaceText(0, number.getLength(), "1e5");
            assertEquals("12.5", number.getText());
            number.fireEvent(new ActionEvent());
            assertEquals(12.5, row.pressure);
            // typed key by key, signs and exponents pass through texts that are not numbers yet
            number = editor(table, 0, 2, TextField.class);
            number.clear();
            // "-2.5E" is accepted as an unfinished number but is not committed; adding "-3" gives
            // -2.5E-3 = -0.0025.
            type(number, "-2.5E");
            number.fireEvent(new ActionEvent());
            assertEquals(12.5, row.pressure);
            type(number, "-3");
            number.fireEvent(new ActionEvent());
            assertEquals(-0.0025, row.pressure);

            TextField date = editor(table, 0, 1, TextField.class);
            // Text in ISO form is refused; replacing the day digits "01" with "31" gives
            // 31.12.2026.
            date.replaceText(0, date.getLength(), "2026-12-31");
            assertEquals("01.12.2026", date.getText());
            date.replaceText(0, 2, "31");
            date.fireEvent(new ActionEvent());
            assertEquals("31.12.2026", row.date);
            date = editor(table, 0, 1, TextField.class);
            date.clear();
            // The partial "05.1" is not committed; completing it to "05.11.2026" is.
            type(date, "05.1");
            date.fireEvent(new ActionEvent());
            assertEquals("31.12.2026", row.date);
            type(date, "1.2026");
            date.fireEvent(new ActionEvent());
            assertEquals("05.11.2026", row.date);

            TextField text = editor(table, 0, 0, TextField.class);
            text.replaceText(0, text.getLength(), "renamed");
            text.fireEvent(new ActionEvent());
            assertEquals("renamed", row.name);

            ChoiceBox<?> choice = editor(table, 0, 3, ChoiceBox.class);
            assertEquals(List.of("oil", "gas"), choice.getItems());
            // The choice commits as soon as an item is selected, without Enter.
            choice.getSelectionModel().select(1);
            assertEquals("gas", row.kind);

            // the same cells show another row: the choice waits for the user, a missing date opens no editor
            Sample other = new Sample("c", null, 3, "oil");
            // Replacing row 0 reuses the same cells for the new Sample.
            table.getTable().getItems().set(0, other);
            choice = editor(table, 0, 3, ChoiceBox.class);
            // The choice shows the new row's "oil", not the "gas" chosen before, and only a new
            // selection commits to the new row.
            assertEquals("oil", choice.getValue());
            choice.getSelectionModel().select(1);
            assertEquals("gas", other.kind);
            // The new row's date is null, so no TextField editor appears in that cell.
            assertTrue(editing(table, 0, 1, TextField.class).isEmpty());
        });
    }
}
