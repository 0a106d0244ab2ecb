package org.teldetia.utils;

import javafx.animation.PauseTransition;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.util.Duration;

public class InterfaceHelper {

    /**
     * Adds the node to the pane and anchors it at the given distances from the pane's edges.
     */
    public static void addToAnchorPane(AnchorPane pane, Node node, double top, double right, double bottom, double left) {
        pane.getChildren().add(node);
        AnchorPane.setTopAnchor(node, top);
        AnchorPane.setRightAnchor(node, right);
        AnchorPane.setBottomAnchor(node, bottom);
        AnchorPane.setLeftAnchor(node, left);
    }

    /**
     * Shows the text for two seconds near the bottom centre of the stage, then hides it.
     */
    public static void showToast(Stage stage, String text) {
        Label label = new Label(text);
        label.setStyle("-fx-background-color: rgba(0, 0, 0, 0.75); -fx-text-fill: white; "
                + "-fx-padding: 8 16 8 16; -fx-background-radius: 4;");
        Popup popup = new Popup();
        popup.getContent().add(label);
        popup.setOnShown(event -> {
            popup.setX(stage.getX() + (stage.getWidth() - popup.getWidth()) / 2);
            popup.setY(stage.getY() + stage.getHeight() - popup.getHeight() - 40);
        });
        popup.show(stage);
        PauseTransition delay = new PauseTransition(Duration.seconds(2));
        delay.setOnFinished(event -> popup.hide());
        delay.play();
    }
}
