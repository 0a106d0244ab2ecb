/*
 * Checks non-graphical classes: the undo service against a log of applied and undone actions,
 * writing and reading text files in a JUnit temporary folder, number and date formatting, unit
 * conversion, and loading the view's resource bundle. No step here needs the JavaFX thread.
 */
package org.teldetia.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.teldetia.impl.simple.Pressure;
import org.teldetia.impl.simple.Time;
import org.teldetia.undo.Action;
import org.teldetia.undo.UndoService;
import org.teldetia.units.Units;

class PlainClassesTest {

    @Test
    void undoServiceAppliesUndoesAndRedoes() {
        // Each action appends +name when applied and -name when undone, so the log records the
        // exact order the service ran them in.
        List<String> log = new ArrayList<>();
        UndoService<Action> service = new UndoService<>();
        // putAndAction runs the action at once, giving +a, then +b.
        service.putAndAction(action(log, "a"));
        service.putAndAction(action(log, "b"));
        service.undoAction();
        service.undoAction();
        // After both undos, redo re-applies a, the most recently undone action, and leaves b
        // undone.
        service.redoAction();
        assertEquals(List.of("+a", "+b", "-b", "-a", "+a"), log);
        // a new action drops what could be redone
        service.putAndAction(action(log, "c"));
        // Putting c cleared the redo side, so redo throws; the two undos then take back c and a,
        // and a third finds nothing left.
        assertThrows(NoSuchElementException.class, service::redoAction);
        service.undoAction();
        service.undoAction();
        assertThrows(NoSuchElementException.class, service::undoAction);
        assertEquals(List.of("+a", "+b", "-b", "-a", "+a", "+c", "-c", "-a"), log);
    }

    private static Action action(List<String> log, String name) {
        return new Action() {
            public Runnable getRedoAction() {
                return () -> log.add("+" + name);
            }

            public Runnable getUndoAction() {
                return () -> log.add("-" + name);
            }
        };
    }

    @Test
    void fileHelperWritesAndReadsLines(@TempDir Path dir) {
        // The sub folder does not exist yet, so writing is expected to create it; the empty middle
        // line and the non-ASCII letters must survive the round trip.
        File file = dir.resolve("sub/lines.txt").toFile();
        FileHelper.writeStringFile(List.of("first", "", "third ünï"), file);
        assertEquals(List.of("first", "", "third ünï"), FileHelper.loadStringFile(file));
        // A missing file reads as an empty list, not an exception.
        assertTrue(FileHelper.loadStringFile(dir.resolve("missing.txt").toFile()).isEmpty());
    }

    @Test
    void formatHelperSwitchesToExponentsBelowOneTenThousandth() {
        // 0.00005 is below 0.0001 and takes exponent form, 0.0001 itself stays plain, and
        // 1234.56789 is rounded to four decimals.
        assertEquals("5E-5", FormatHelper.formatDoubleToString(0.00005));
        assertEquals("0.0001", FormatHelper.formatDoubleToString(0.0001));
        assertEquals("1234.5679", FormatHelper.formatDoubleToString(1234.56789));
        assertEquals("0", FormatHelper.formatDoubleToString(0));
        assertEquals("NaN", FormatHelper.formatDoubleToString(Double.NaN));
        // GregorianCalendar counts months from 0, so the month argument 11 appears as 12 in the
        // formatted text.
        assertEquals("18.12.2026", FormatHelper.formatLongToDate(
                new java.util.GregorianCalendar(2026, 11, 18).getTimeInMillis(), new SimpleDateFormat("dd.MM.yyyy")));
    }

    @Test
    void unitsConvertThroughTheBaseUnit() {
        // 2 hours is 120 minutes and 1 atm is 1.01325 bar; converting kPa to atm and back is
        // expected to return 1 within 1e-12.
        assertEquals(120, Units.convert(2, Time.hr(), Time.min()), 1e-9);
        assertEquals(1.01325, Units.convert(1, Pressure.atm(), Pressure.bar()), 1e-12);
        assertEquals(1, Units.convert(Units.convert(1, Pressure.kPa(), Pressure.atm()), Pressure.atm(), Pressure.kPa()), 1e-12);
    }

    @Test
    void resourceBundleViewLoadsTheViewBundle() {
        // Reading one known key shows that the bundle is found and holds the expected text.
        assertEquals("copy data", ResourceBundleView.INSTANCE.getBundle().getString("MENU_COPY_DATA"));
    }
}
