package org.teldetia.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.Scene;

public class BackgroundTask {

    /**
     * One daemon thread, so tasks run in the order given and never overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "background-task");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs the task off the FX thread, showing a wait cursor on the scene (when there is one)
     * while it runs.
     */
    public static void DBTask(Scene scene, Runnable task) {
        if (scene != null) {
            scene.setCursor(Cursor.WAIT);
        }
        EXECUTOR.execute(() -> {
            try {
                task.run();
            } finally {
                if (scene != null) {
                    Platform.runLater(() -> scene.setCursor(Cursor.DEFAULT));
                }
            }
        });
    }
}
