/*
 * A JavaFX table that adds a context menu item for copying rows to the system clipboard as
 * tab-separated text. Both constructors install the menu. When the item is chosen, a header line
 * of leaf-column titles is written first, then one line per selected row, or per table row if
 * nothing is selected. A toast confirms the copy.
 */
package org.teldetia.view.common;

import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Consumer;

import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.Stage;

import org.teldetia.utils.InterfaceHelper;
import org.teldetia.utils.ResourceBundleView;

/**
 * @param <S> Тип, описывающий строку таблицы
 * Класс, описывающий таблицу с контекстным меню копирования данных
 */
public class TableModule<S> extends javafx.scene.control.TableView<S> {

    /**
     * Конструктор создания таблицы
     *
     * @param items список строк таблицы
     */
    public TableModule(ObservableList<S> items){
        super(items);
        initContextMenu();
    }

    public TableModule(){
        initContextMenu();
    }

    private void initContextMenu() {
        ResourceBundle bundle = ResourceBundleView.INSTANCE.getBundle();
        ContextMenu contextMenu = new ContextMenu();
        MenuItem copy = new MenuItem(bundle.getString("MENU_COPY_DATA"));
        copy.setOnAction(event -> copyToBuffer());
        contextMenu.getItems().add(copy);
        this.setContextMenu(contextMenu);
    }

    private void copyToBuffer() {
        // With an empty table nothing is copied and no toast appears.
        if (getItems().size() > 0) {
            StringBuilder outText = new StringBuilder();
            // A column's Label graphic takes precedence over its text; a graphic of any other type
            // would fail the cast.
            getColumns().forEach(column -> columnIterate(column, c -> outText.append(c.getGraphic() == null ? c.getText() : ((Label) c.getGraphic()).getText()).append("\t")));
            outText.append("\n");
            List<S> data = getSelectionModel().getSelectedItems();
            // If nothing is selected, the copy falls back to every row.
            if (data == null || data.size() == 0) {
                data = getItems();
            }
            data.forEach(item -> {
                // Values use the same leaf-column traversal as the header, so cells line up with
                // their titles; every cell, including the last, is followed by a tab.
                getColumns().forEach(column -> columnIterate(column, c -> outText.append(c.getCellObservableValue(item).getValue()).append("\t")));
                outText.append("\n");
            });
            ResourceBundle bundle = ResourceBundleView.INSTANCE.getBundle();
            final ClipboardContent content = new ClipboardContent();
            content.putString(outText.toString());
            Clipboard.getSystemClipboard().setContent(content);
            // The toast needs the table to be shown in a Stage.
            InterfaceHelper.showToast((Stage) getScene().getWindow(), bundle.getString("TOAST_COPY_DATA_COMPLETE"));
        }
    }

    private void columnIterateDeep(TableColumn<S, ?> column, Consumer<TableColumn<S, ?>> task) {
        for (TableColumn<S, ?> c : column.getColumns()) {
            columnIterate(c, task);
        }
    }

    /**
     * Only leaf columns reach the task; for example, a group holding B and C yields B and then C.
     */
    private void columnIterate(TableColumn<S, ?> column, Consumer<TableColumn<S, ?>> task) {
        if (column.getColumns().size() == 0) {
            task.accept(column);
        } else {
            columnIterateDeep(column, task);
        }
    }
}
