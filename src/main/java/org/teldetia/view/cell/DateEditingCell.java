package org.teldetia.view.cell;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import javafx.geometry.Insets;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/*
Редактируемая ячейка с датой. Содержит TextField и логику для переключения между текстом и отображением текстового поля.
 */

public class DateEditingCell<T> extends TableCell<T, String> {

    private final TextField textField = new TextField();

    public DateEditingCell() {

        textField.setPadding(new Insets(0, 0, 1, 1));

        // Losing focus commits the text, except when the field is empty.
        textField.focusedProperty().addListener((obs, wasFocused, isNowFocused) -> {
            if(!isNowFocused && !textField.getText().equals("")){
                commitEdit(textField.getText());
            }
        });

        textField.setOnAction(event -> commitEdit(textField.getText()));

        // A change is kept if the whole resulting text parses with the dd.MM.yyyy pattern, or is
        // part of such a date still being typed, such as "" or "05.1". Returning null drops the
        // change, and the field keeps its previous text.
        TextFormatter<String> formatter = new TextFormatter<>(change ->
                isValidDate(change.getControlNewText())
                        || change.getControlNewText().matches("\\d{0,2}(\\.\\d{0,2}(\\.\\d{0,4})?)?") ? change : null);

        textField.setTextFormatter(formatter);
    }

    @Override
    public void updateItem(String value, boolean empty){
        super.updateItem(value, empty);

        // A null value is drawn like an empty row, with no text and no editor.
        if (empty || value == null) {
            setText(null);
            setGraphic(null);
        } else {
            if (isEditing()) {
                setText(null);
                if (getItem() != null) {
                    textField.setText(String.valueOf(getItem()));
                } else {
                    textField.setText(null);
                }
                setGraphic(textField);
            } else {
                if (getItem() != null) {
                    setText(String.valueOf(getItem()));
                } else {
                    setText(null);
                }
                setGraphic(null);
            }
        }
    }

    @Override
    public void startEdit() {
        super.startEdit();
        String value = getItem();
        if (value != null) {
            textField.setText(value);
            setGraphic(textField);
            setText(null);
        }
    }

    /**
     * A date still being typed stays in the field uncommitted.
     */
    @Override
    public void commitEdit(String newValue) {
        if (isValidDate(newValue)) super.commitEdit(newValue);
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        if (getItem() != null) {
            setText(String.valueOf(getItem()));
        } else {
            setText(null);
        }
        setGraphic(null);
    }

    /**
     * True when parse succeeds. Parse may read a leading date and leave trailing characters
     * unused.
     */
    private boolean isValidDate(String date){
        try{
            new SimpleDateFormat("dd.MM.yyyy").parse(date);
            return true;
        }
        catch (ParseException e){
            return false;
        }
    }
}
