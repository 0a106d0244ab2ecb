package org.teldetia.impl.simple;

import java.util.List;

import org.teldetia.units.Group;
import org.teldetia.units.Unit;

/**
 * Units of time; the base unit is the second.
 * The unit methods return the raw Unit, so that they fit an axis made with new Axis<>(name),
 * whose type argument is not known yet.
 */
public class Time extends Group<Time> {

    private static final Time GROUP = new Time();
    private static final Unit<Time> S = new Unit<>("s", 1, GROUP);
    private static final Unit<Time> MIN = new Unit<>("min", 60, GROUP);
    private static final Unit<Time> HR = new Unit<>("hr", 3600, GROUP);
    private static final Unit<Time> DAY = new Unit<>("day", 86400, GROUP);

    public static Unit s() {
        return S;
    }

    public static Unit min() {
        return MIN;
    }

    public static Unit hr() {
        return HR;
    }

    public static Unit day() {
        return DAY;
    }

    @Override
    public List<Unit<Time>> getUnitList() {
        return List.of(S, MIN, HR, DAY);
    }
}
