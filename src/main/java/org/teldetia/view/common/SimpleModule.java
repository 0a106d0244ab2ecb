package org.teldetia.view.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ResourceBundle;

import javafx.fxml.FXMLLoader;
import javafx.scene.layout.AnchorPane;

/**
 * Base of the views: an AnchorPane that is itself the root and the controller of its FXML view
 * (fx:root), so the @FXML fields are set when the constructor returns.
 */
public class SimpleModule extends AnchorPane {

    protected ResourceBundle bundle;

    /**
     * Loads the FXML found at fxmlPath on the classpath, localized by the bundle.
     */
    public SimpleModule(String fxmlPath, ResourceBundle bundle) {
        this.bundle = bundle;
        FXMLLoader loader = new FXMLLoader(SimpleModule.class.getResource(fxmlPath), bundle);
        loader.setRoot(this);
        loader.setController(this);
        try {
            loader.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Loads no view, for modules that build their children in code.
     */
    public SimpleModule(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Sets the localized texts of the view; subclasses with texts override it.
     */
    protected void renameView() {
    }
}
