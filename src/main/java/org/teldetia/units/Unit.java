package org.teldetia.units;

/**
 * A unit of measure of the group T, such as hr of Time: its name and the factor that turns a
 * value in this unit into the group's base unit (1 hr = 3600 s gives 3600).
 */
public class Unit<T> {

    private final String name;
    private final double factor;
    private final Group<T> group;

    public Unit(String name, double factor, Group<T> group) {
        this.name = name;
        this.factor = factor;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public double getFactor() {
        return factor;
    }

    public Group<T> getGroup() {
        return group;
    }
}
