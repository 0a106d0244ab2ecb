/*
 * Builds one row of a column chooser from an FXML layout: a check box, labelled with the given
 * name, whose later toggles show or hide one table column.
 */
package org.teldetia.view.items;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;

import org.teldetia.utils.ResourceBundleView;
import org.teldetia.view.common.SimpleModule;

public class ColumnSelectorView<T> extends SimpleModule {

    @FXML
    private CheckBox cb;
    @FXML
    private Label label;

    private TableColumn<T, String> column;

    public ColumnSelectorView(boolean enable, String name, TableColumn<T, String> column) {
        super("/fxml/view/items/ColumnSelectorView.fxml", ResourceBundleView.INSTANCE.getBundle());
        cb.setSelected(enable);
        label.setText(name);
        this.column = column;

        // The listener is added after setSelected, so the starting state does not fire it and the
        // column keeps whatever visibility it already had.
        cb.selectedProperty().addListener((observable, oldValue, newValue) -> column.setVisible(newValue));
    }

}
