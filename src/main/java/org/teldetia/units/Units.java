package org.teldetia.units;

public class Units {

    /**
     * Converts a value between two units of one group through the group's base unit: 2 hr in min
     * gives 2 * 3600 / 60 = 120.
     */
    public static <T> double convert(double value, Unit<T> from, Unit<T> to) {
        return value * from.getFactor() / to.getFactor();
    }
}
