/*
 * Table cell that edits a string column in a text field and commits the text on Enter or when the
 * field loses focus. updateItem turns a null value into an empty string before handing it on.
 */
package org.teldetia.view.cell;

import javafx.geometry.Insets;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

public class StringEditingCell<T> extends TableCell<T, String> {

    private final TextField textField = new TextField();

    public StringEditingCell() {

        textField.setPadding(new Insets(0, 0, 1, 1));

        textField.focusedProperty().addListener((obs, wasFocused, isNowFocused) -> {
            // Any focus loss commits, even with an empty field, so clearing the text stores "".
            if(!isNowFocused){
                commitEdit(textField.getText());
            }
        });

        textField.setOnAction(event -> commitEdit(textField.getText()));
    }

    @Override
    public void updateItem(String value, boolean empty){

        // Because of this replacement, getItem returns "" rather than null once updateItem has
        // run. startEdit then shows the field even for a value that was null.
        if(value == null){
            value = "";
        }

        super.updateItem(value, empty);

        if (empty) {
            setText(null);
            setGraphic(null);
        } else {
            if (isEditing()) {
                setText(null);
                textField.setText(getItem());
                setGraphic(textField);
            } else {
                setText(String.valueOf(getItem()));
                setGraphic(null);
            }
        }
    }

    @Override
    public void startEdit() {
        super.startEdit();

        String value = getItem();

        if(value != null){
            textField.setText(value);
            setGraphic(textField);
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
