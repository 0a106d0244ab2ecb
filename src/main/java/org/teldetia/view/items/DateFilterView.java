/*
 * Provides a date filter widget, loaded from FXML, where the user picks either the current day or
 * a from/before period. The constructor loads the layout, groups the two radio buttons with today
 * preselected, and switches to period mode whenever a date picker gains focus. It then fills in
 * the localized texts. getTimeFrame reads the selected mode and returns a two-element array of
 * epoch-millisecond strings, where null marks an open bound.
 */
package org.teldetia.view.items;

import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;

import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;
import javafx.util.converter.LocalDateStringConverter;

import org.teldetia.utils.ResourceBundleView;
import org.teldetia.view.common.SimpleModule;

public class DateFilterView extends SimpleModule {

    @FXML
    private Label labelDate;
    @FXML
    private DatePicker dpFrom;
    @FXML
    private DatePicker dpBefore;
    @FXML
    private RadioButton rbPeriod;
    @FXML
    private RadioButton rbToday;

    /**
     * Custom caption for the date label, fixed at construction; renameView uses it unless it is
     * null.
     */
    private final String name;

    public DateFilterView(String name) {
        super("/fxml/view/items/DateFilterComponent.fxml", ResourceBundleView.INSTANCE.getBundle());
        this.name = name;
        // init and renameView touch the FXML controls, so they run only after the super
        // constructor has loaded the layout.
        init();
        renameView();
    }

    private void init() {
        ToggleGroup toggleGroup = new ToggleGroup();
        toggleGroup.getToggles().addAll(rbPeriod, rbToday);
        toggleGroup.selectToggle(rbToday);
        // Picked dates are shown as dd.MM.yyyy, the format getTimeFrame parses.
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd.MM.yyyy");
        dpFrom.setConverter(new LocalDateStringConverter(format, format));
        dpBefore.setConverter(new LocalDateStringConverter(format, format));
        // focusing either date picker switches to the period mode
        dpFrom.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue)
                toggleGroup.selectToggle(rbPeriod);
        });
        dpBefore.focusedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue)
                toggleGroup.selectToggle(rbPeriod);
        });
    }

    /**
     * Returns {start, end} as strings of epoch milliseconds for the mode chosen in the toggle
     * group, or two nulls when neither mode is selected.
     */
    public String[] getTimeFrame() {
        if (rbToday.isSelected()) {
            String[] ans = new String[2];
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The same calendar is reused, so the end bound falls on the same local day, from
            // 00:00:00.000 to 23:59:59.999 inclusive.
            ans[0] = String.valueOf(calendar.getTime().getTime());
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 999);
            ans[1] = String.valueOf(calendar.getTime().getTime());
            return ans;
        } else {
            if (rbPeriod.isSelected()) {
                // Text is parsed as dd.MM.yyyy at local midnight. Empty or unparseable text leaves
                // the start null and ends the period now.
                String from = null;
                try {
                    from = String.valueOf(
                            new SimpleDateFormat("dd.MM.yyyy")
                                    .parse(dpFrom.getEditor().getText()).getTime());
                } catch (Exception ignored) {}
                // The end bound is also parsed as midnight at the start of the chosen day.
                String before = null;
                try {
                    before = String.valueOf(
                            new SimpleDateFormat("dd.MM.yyyy")
                                    .parse(dpBefore.getEditor().getText()).getTime());
                } catch (Exception ignored) {}
                // With both fields empty, the result is {null, now}.
                if (before == null)
                    before = String.valueOf(System.currentTimeMillis());
                return new String[]{from, before};
            } else {
                // Two nulls signal that no date bound applies.
                return new String[]{null, null};
            }
        }
    }

    @Override
    protected void renameView() {
        // A null name falls back to the bundle's COLUMN_DATE text.
        labelDate.setText(name == null ? bundle.getString("COLUMN_DATE") : name);
        dpFrom.setPromptText(bundle.getString("HINT_FROM"));
        dpBefore.setPromptText(bundle.getString("HINT_BEFORE"));
        rbPeriod.setText(bundle.getString("COLUMN_PERIOD"));
        rbToday.setText(bundle.getString("COLUMN_TODAY"));
    }

}
