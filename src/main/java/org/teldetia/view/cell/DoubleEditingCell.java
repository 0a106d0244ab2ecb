package org.teldetia.view.cell;

import java.util.regex.Pattern;

import javafx.geometry.Insets;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

public class DoubleEditingCell<T> extends TableCell<T, String> {

    private final TextField textField = new TextField();
    // Допускаются только числа (в том числе с дробной частью и экспонентой)
    private final Pattern pattern = Pattern.compile("\\d*|\\d+\\.\\d*|-?\\d+(?:\\.\\d+)?(?:E-?\\d+)?");

    public DoubleEditingCell() {

        textField.setPadding(new Insets(0, 0, 1, 1));

        textField.focusedProperty().addListener((obs, wasFocused, isNowFocused) -> {
            // Focus loss commits unless the field is empty, so empty text is never committed this
            // way.
            if(!isNowFocused && !textField.getText().equals("")){
                commitEdit(textField.getText());
            }
        });

        textField.setOnAction(event -> commitEdit(textField.getText()));

        // For example, "", "12", "12." and "-3.5" are numbers, as is "1.0E-5". "1e5" and "+2" are
        // not, since only uppercase E is allowed and there is no plus sign. Texts on the way to a
        // number, such as "-" or "2.5E-", are kept while typing; any other keystroke is dropped.
        Pattern typing = Pattern.compile("-?(?:\\d+(?:\\.\\d*)?(?:E-?\\d*)?)?");
        TextFormatter<String> formatter = new TextFormatter<>(change ->
                typing.matcher(change.getControlNewText()).matches() ? change : null);

        textField.setTextFormatter(formatter);
    }

    @Override
    public void updateItem(String value, boolean empty){
        super.updateItem(value, empty);

        // A null value shows nothing, as an empty row does.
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
     * A text on the way to a number, such as "-" or "2.5E", stays in the field uncommitted.
     */
    @Override
    public void commitEdit(String newValue) {
        if (pattern.matcher(newValue).matches()) super.commitEdit(newValue);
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
}
