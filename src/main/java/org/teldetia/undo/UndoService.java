/*
 * Keeps done actions and undone actions on two stacks and moves each action between them when it
 * is undone or redone.
 */
package org.teldetia.undo;

import java.util.Deque;
import java.util.LinkedList;

public class UndoService<T extends Action> {

    private final Deque<T> actions = new LinkedList<>();

    private final Deque<T> redoActions = new LinkedList<>();

    /**
     * The action is pushed before it runs, so an exception leaves it on the stack. A new action
     * then clears the redo history.
     */
    public void putAndAction(T action) {
        actions.push(action);
        action.getRedoAction().run();
        redoActions.clear();
    }

    /**
     * On an empty stack, pop throws NoSuchElementException before anything else changes.
     */
    public void undoAction() {
        T action = actions.pop();
        redoActions.push(action);
        action.getUndoAction().run();
    }

    public void redoAction() {
        T action = redoActions.pop();
        actions.push(action);
        action.getRedoAction().run();
    }
}
