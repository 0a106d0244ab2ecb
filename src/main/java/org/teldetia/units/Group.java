package org.teldetia.units;

import java.util.List;

/**
 * A group of interchangeable units, such as Time or Pressure, with the unit values are stored in
 * (system) and the unit they are shown in (current). Subclasses keep a public no-argument
 * constructor, since views create them by class name.
 */
public abstract class Group<T> {

    private Unit<T> systemUnit;
    private Unit<T> currentUnit;

    /**
     * All units of the group, in the order menus list them.
     */
    public abstract List<Unit<T>> getUnitList();

    public Group<T> setSystemUnit(Unit<T> systemUnit) {
        this.systemUnit = systemUnit;
        return this;
    }

    public Group<T> setCurrentUnit(Unit<T> currentUnit) {
        this.currentUnit = currentUnit;
        return this;
    }

    public Unit<T> getSystemUnit() {
        return systemUnit;
    }

    public Unit<T> getCurrentUnit() {
        return currentUnit;
    }
}
