package org.teldetia.model.common;

/**
 * Saved layout of one table column: its key, the header text of its parent ("root" at the top),
 * its index among its siblings, its width and whether it is shown.
 */
public class ColumnPositionRow {

    private String name;
    private String parent;
    private int position;
    private double size;
    private boolean enable;

    public ColumnPositionRow(String name, String parent, int position, double size, boolean enable) {
        this.name = name;
        this.parent = parent;
        this.position = position;
        this.size = size;
        this.enable = enable;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public int getPosition() {
        return position;
    }

    public double getSize() {
        return size;
    }

    public boolean isEnable() {
        return enable;
    }
}
