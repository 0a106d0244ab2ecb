/*
 * Pairs a redo runnable with an undo runnable for one reversible step.
 */
package org.teldetia.undo;

public interface Action {

    Runnable getRedoAction();

    Runnable getUndoAction();
}
