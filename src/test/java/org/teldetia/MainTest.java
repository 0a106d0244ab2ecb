/*
 * Starts the application's main window on the JavaFX thread, waits until the system clipboard
 * holds an image, then checks that image's size and counts its dark pixels. The clipboard is
 * emptied inside the same FX call, before the window starts, so an image left by an earlier run
 * cannot end the wait.
 */
package org.teldetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.image.Image;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class MainTest {

    @Test
    void mainDrawsTheChartAndCopiesTheSceneOnceDrawn() {
        Stage stage = FxThread.call(() -> {
            ClipboardContent empty = new ClipboardContent();
            empty.putString("");
            Clipboard.getSystemClipboard().setContent(empty);
            Stage s = new Stage();
            new Main().start(s);
            return s;
        });
        // The wait depends on the application copying its scene once drawn; until rechecks every
        // 50 ms on the FX thread and fails after 20 s.
        FxThread.until(() -> Clipboard.getSystemClipboard().hasImage());
        FxThread.run(() -> {
            Image image = Clipboard.getSystemClipboard().getImage();
            assertEquals(800, image.getWidth());
            assertEquals(600, image.getHeight());
            // the series is drawn in black, from x = 1 hr (log 0) to 10^6
            int dark = 0;
            for (int x = 0; x < 800; x++) {
                for (int y = 0; y < 600; y++) {
                    if (image.getPixelReader().getColor(x, y).getBrightness() < 0.2) dark++;
                }
            }
            // The brightness threshold of 0.2 only counts near-black pixels, so the series has to
            // have been drawn for the count to pass 2000.
            assertTrue(dark > 2000, "drawn points: " + dark);
            stage.close();
        });
    }
}
