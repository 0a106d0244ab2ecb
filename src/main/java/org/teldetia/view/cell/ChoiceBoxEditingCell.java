/*
 * Table cell that edits a string column through a drop-down whose choices are the toString texts
 * of the objects given to the constructor. startEdit clears the selection and then selects the
 * cell's current value. That first selection has no previous value, so the listener commits
 * nothing. A later pick by the user does have a previous value and commits the new text.
 * updateItem and cancelEdit switch the cell between plain text and the drop-down.
 */
package org.teldetia.view.cell;

import java.util.List;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableCell;

/*
ChoiceBox редактируемая ячейка. В конструктор передаётся список объектов, методы toString которых становятся элементами выбора
 */

public class ChoiceBoxEditingCell<T, S> extends TableCell<T, String> {

    private final ChoiceBox<String> choiceBox = new ChoiceBox<>();

    public ChoiceBoxEditingCell(List<S> objects) {

        // Choices keep list order, and objects with equal texts appear twice.
        for(S s: objects){
            choiceBox.getItems().add(s.toString());
        }

        choiceBox.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if(oldValue != null) {
                commitEdit(newValue);
            }
        });
    }

    @Override
    public void updateItem(String value, boolean empty){
        super.updateItem(value, empty);

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if (isEditing()) {
                setText(null);
                choiceBox.getSelectionModel().select(getItem());
                setGraphic(choiceBox);
            } else {
                setText(String.valueOf(getItem()));
                setGraphic(null);
            }
        }
    }

    @Override
    public void startEdit() {
        // Cleared before editing starts, so neither this change nor the select below commits.
        choiceBox.getSelectionModel().clearSelection();
        super.startEdit();

        String value = getItem();

        // When the item is null, no drop-down is shown and the selection stays cleared.
        if(value != null){
            choiceBox.getSelectionModel().select(value);
            setGraphic(choiceBox);
            setText(null);
        }
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(getItem());
        setGraphic(null);
    }
}
