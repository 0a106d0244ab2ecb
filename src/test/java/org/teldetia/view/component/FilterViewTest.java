/*
 * Builds filter panels from the @Filter annotations on Item and checks the controls laid out in
 * the panel's VBox, the choice list that depends on another choice, and the map handed to
 * applyFilter. It also checks DateFilterView's time frames for today, for a period picked or
 * typed, and for unreadable text. Controls are created and touched only inside FxThread.run or
 * call. The second test waits with FxThread.until for the period radio button, which changes only
 * after focus moves.
 */
package org.teldetia.view.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Scene;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.teldetia.FxThread;
import org.teldetia.annotations.Filter;
import org.teldetia.utils.ResourceBundleView;
import org.teldetia.view.items.DateFilterView;

class FilterViewTest {

    /**
     * The fill attributes name Item's static kinds() and names(); dependence ties the name choice
     * to the kind choice, and toString supplies the text the name choice shows.
     */
    public static class Item {
        @Filter(label = "Kind", type = Filter.CHOICE, fill = "kinds")
        String kind;
        @Filter(label = "Name", type = Filter.CHOICE, fill = "names", dependence = "kind")
        String name;
        @Filter(type = Filter.DATE)
        String date;
        /**
         * The label key resolves through the bundle to "Period"; the date filter declares no label
         * and adds none.
         */
        @Filter(label = "COLUMN_PERIOD", type = Filter.TEXT)
        String note;

        Item(String kind, String name) {
            this.kind = kind;
            this.name = name;
        }

        public static List<String> kinds() {
            return List.of("oil", "gas");
        }

        public static List<Item> names() {
            // Two oil items and one gas item, so choosing "oil" leaves o-1 and o-2.
            return List.of(new Item("oil", "o-1"), new Item("gas", "g-1"), new Item("oil", "o-2"));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Records the map given to applyFilter(Map) in state so the test can inspect it; the returned
     * list is empty.
     */
    static class ItemFilter extends FilterView<Item> {
        Map<String, String> state;

        ItemFilter() {
            super(Item.class, ResourceBundleView.INSTANCE.getBundle());
        }

        @Override
        protected List<Item> applyFilter(Map<String, String> data) {
            state = data;
            return List.of();
        }
    }

    /**
     * GregorianCalendar months are zero-based, hence month - 1; the result is local midnight in
     * the default time zone.
     */
    private static long midnight(int year, int month, int day) {
        return new GregorianCalendar(year, month - 1, day).getTimeInMillis();
    }

    @Test
    void eachFilterReachesApplyFilterAndTheDependentChoiceListsMatchingItems() {
        FxThread.run(() -> {
            ItemFilter filter = new ItemFilter();
            Stage stage = new Stage();
            stage.setScene(new Scene(filter, 300, 400));
            stage.show();
            // Children in order: Kind label, kind choice, Name label, name choice, date view,
            // Period label, note field.
            List<?> controls = ((VBox) filter.getChildren().get(0)).getChildren();
            assertEquals(List.of("Kind", "Name", "Period"), controls.stream().filter(n -> n instanceof Label)
                    .map(n -> ((Label) n).getText()).collect(Collectors.toList()));
            ChoiceBox<Object> kind = (ChoiceBox<Object>) controls.get(1);
            ChoiceBox<Object> name = (ChoiceBox<Object>) controls.get(3);
            DateFilterView date = (DateFilterView) controls.get(4);
            TextField note = (TextField) controls.get(6);
            // "all" is put in front of the filled values, and the dependent choice stays disabled
            // until a kind is chosen.
            assertEquals(List.of("all", "oil", "gas"), kind.getItems());
            assertTrue(name.isDisabled());

            // With no choice made and an empty note, only the two date keys reach the map,
            // covering today.
            filter.applyFilter();
            long today = new GregorianCalendar().getTimeInMillis();
            assertEquals(2, filter.state.size());
            assertTrue(Long.parseLong(filter.state.get("date-start")) <= today);
            assertTrue(today <= Long.parseLong(filter.state.get("date-end")));

            // Index 1 is "oil" because "all" occupies index 0.
            kind.getSelectionModel().select(1);
            assertFalse(name.isDisabled());
            assertEquals(List.of("all", "o-1", "o-2"), name.getItems().stream().map(Object::toString).collect(Collectors.toList()));
            name.getSelectionModel().select(2);
            note.setText("wet");
            ((RadioButton) date.lookup("#rbPeriod")).setSelected(true);
            ((DatePicker) date.lookup("#dpFrom")).setValue(LocalDate.of(2026, 12, 1));
            ((DatePicker) date.lookup("#dpBefore")).getEditor().setText("15.12.2026");
            filter.applyFilter();
            assertEquals(Map.of("kind", "oil", "name", "o-2", "note", "wet",
                    "date-start", String.valueOf(midnight(2026, 12, 1)),
                    "date-end", String.valueOf(midnight(2026, 12, 15))), filter.state);

            // "all" again empties and disables the dependent choice
            kind.getSelectionModel().select(0);
            assertEquals(List.of("all"), name.getItems());
            assertTrue(name.isDisabled());
            stage.close();
        });
    }

    @Test
    void dateFilterGivesTodayOrThePeriodPickedOrTyped() {
        // The view is created and shown in FxThread.call and returned, so later blocks can use it.
        DateFilterView view = FxThread.call(() -> {
            DateFilterView date = new DateFilterView(null);
            Stage stage = new Stage();
            stage.setScene(new Scene(date, 300, 200));
            stage.show();
            return date;
        });
        FxThread.run(() -> {
            assertEquals("Date", ((Label) view.lookup("#labelDate")).getText());
            // The default frame runs from local midnight today to one millisecond before the next
            // midnight.
            Calendar start = new GregorianCalendar();
            start.set(Calendar.HOUR_OF_DAY, 0);
            start.set(Calendar.MINUTE, 0);
            start.set(Calendar.SECOND, 0);
            start.set(Calendar.MILLISECOND, 0);
            String[] today = view.getTimeFrame();
            assertEquals(start.getTimeInMillis(), Long.parseLong(today[0]));
            start.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(start.getTimeInMillis() - 1, Long.parseLong(today[1]));

            DatePicker from = (DatePicker) view.lookup("#dpFrom");
            // Focusing the start picker should select the period mode; the test waits for the
            // radio button rather than asserting at once.
            from.requestFocus();
        });
        FxThread.until(() -> ((RadioButton) view.lookup("#rbPeriod")).isSelected());
        FxThread.run(() -> {
            DatePicker from = (DatePicker) view.lookup("#dpFrom");
            from.setValue(LocalDate.of(2026, 12, 18));
            assertEquals("18.12.2026", from.getEditor().getText());
            // now is taken before the call and the current time after it, so the open end must
            // fall between them.
            long now = System.currentTimeMillis();
            String[] period = view.getTimeFrame();
            assertEquals(String.valueOf(midnight(2026, 12, 18)), period[0]);
            // no end date: the period ends now
            assertTrue(Long.parseLong(period[1]) >= now && Long.parseLong(period[1]) <= System.currentTimeMillis());
            // Text that cannot be parsed as a date yields a null start.
            from.getEditor().setText("not a date");
            assertNull(view.getTimeFrame()[0]);
            view.getScene().getWindow().hide();
        });
    }
}
