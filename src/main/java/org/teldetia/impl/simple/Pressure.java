package org.teldetia.impl.simple;

import java.util.List;

import org.teldetia.units.Group;
import org.teldetia.units.Unit;

/**
 * Units of pressure; the base unit is the pascal.
 * The unit methods return the raw Unit, so that they fit an axis made with new Axis<>(name),
 * whose type argument is not known yet.
 */
public class Pressure extends Group<Pressure> {

    private static final Pressure GROUP = new Pressure();
    private static final Unit<Pressure> PA = new Unit<>("Pa", 1, GROUP);
    private static final Unit<Pressure> KPA = new Unit<>("kPa", 1000, GROUP);
    private static final Unit<Pressure> ATM = new Unit<>("atm", 101325, GROUP);
    private static final Unit<Pressure> BAR = new Unit<>("bar", 100000, GROUP);

    public static Unit pa() {
        return PA;
    }

    public static Unit kPa() {
        return KPA;
    }

    public static Unit atm() {
        return ATM;
    }

    public static Unit bar() {
        return BAR;
    }

    @Override
    public List<Unit<Pressure>> getUnitList() {
        return List.of(PA, KPA, ATM, BAR);
    }
}
