/*
 * Checks the static chart helpers: cutting a sorted series to an x range, thinning large series
 * onto a pixel grid, mapping values to pixels and back, building colour gradients and picking
 * colours from them, centring values on zero for a 3D scene, and formatting numbers. Only the
 * diffusive map builds a JavaFX Image, so only that step goes through FxThread.call.
 */
package org.teldetia.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;

import org.junit.jupiter.api.Test;
import org.teldetia.FxThread;

class ChartHelperTest {

    /**
     * Each value becomes a row [v, v], so a row's x can be read back as the value itself.
     */
    private static List<double[]> xs(double... values) {
        List<double[]> ans = new ArrayList<>();
        for (double v : values) {
            ans.add(new double[]{v, v});
        }
        return ans;
    }

    /**
     * Joins the kept x values into one string so a whole result compares in one assertEquals; rows
     * at 2 and 3 give "[2.0, 3.0]".
     */
    private static String cut(List<double[]> series, double min, double max, boolean isLogScale) {
        return Arrays.toString(ChartHelper.cutSeries(series, min, max, isLogScale).stream().mapToDouble(r -> r[0]).toArray());
    }

    @Test
    void cutSeriesKeepsTheRangeAndOneNeighbourOnEachSide() {
        List<double[]> series = xs(0, 1, 2, 3, 4, 5, 6, 7);
        // Range 3..5 holds 3, 4 and 5; the neighbours 2 and 6 make five rows.
        assertEquals("[2.0, 3.0, 4.0, 5.0, 6.0]", cut(series, 3, 5, false));
        // bounds between points, and beyond the data, are clamped to the list
        assertEquals("[1.0, 2.0, 3.0]", cut(series, 1.5, 2.5, false));
        // Only 0 lies in -10..0.5 and there is nothing before it, so just 0 and the following 1
        // are kept.
        assertEquals("[0.0, 1.0]", cut(series, -10, 0.5, false));
        // equal x values at a bound are all kept, with the neighbour beyond them
        assertEquals("[1.0, 2.0, 2.0, 2.0, 3.0, 4.0, 4.0, 5.0]", cut(xs(1, 2, 2, 2, 3, 4, 4, 5), 2, 4, false));
        // on a log scale the bounds are exponents
        assertEquals("[1.0, 10.0, 100.0, 1000.0, 10000.0]", cut(xs(0.1, 1, 10, 100, 1000, 10000, 1e5), 1, 3, true));
        // Null input is expected back as null and an empty list as the very same instance, not a
        // new one.
        assertNull(ChartHelper.cutSeries(null, 0, 1, false));
        List<double[]> empty = new ArrayList<>();
        assertSame(empty, ChartHelper.cutSeries(empty, 0, 1, false));
        // A NaN bound matches no row, so the result is empty.
        assertTrue(ChartHelper.cutSeries(series, Double.NaN, 1, false).isEmpty());
    }

    @Test
    void filterSeriesThinsLargeSeriesToOnePointAPixel() {
        List<double[]> small = xs(1, 2, 3);
        // Three rows are returned as the same list; thinning only applies to large series.
        assertSame(small, ChartHelper.filterSeries(small, 10, 10, 0, 10, 0, 10, false, false));

        List<double[]> large = new ArrayList<>();
        // x runs from 0 to 199.999 in steps of 0.001 and y cycles through 1..7, so every x cell of
        // the grid sees all seven y values.
        for (int i = 0; i < 200_000; i++) {
            large.add(new double[]{i / 1000.0, 1 + i % 7});
        }
        // a 100 × 10 grid over x 0..100 and y 0..10: at most one point a cell, x from 100 dropped
        List<double[]> thinned = ChartHelper.filterSeries(large, 100, 10, 0, 100, 0, 10, false, false);
        // Only x below 100 lands on the grid: 100 x cells times the 7 distinct y values, one row
        // each, gives 700.
        assertEquals(100 * 7, thinned.size());
        assertTrue(thinned.stream().allMatch(r -> r[0] < 100));

        // log bounds: x from 10^0 to 10^2
        List<double[]> thinnedLog = ChartHelper.filterSeries(large, 2, 10, 0, 2, 0, 10, true, false);
        // With log x the bounds 0 and 2 are exponents, so the two x cells cover 1..10 and 10..100,
        // and x = 0 and x from 100 on are expected to be dropped.
        assertTrue(thinnedLog.stream().allMatch(r -> r[0] > 0 && r[0] < 100));
        // Two x cells times seven y values gives 14 rows.
        assertEquals(2 * 7, thinnedLog.size());
    }

    @Test
    void convertAndUnconvertMapValuesToPixelsAndBack() {
        // 2.5 is a quarter of the range 0..10, and a quarter of 200 pixels is 50; unconvert maps
        // 50 back to 2.5.
        assertEquals(50, ChartHelper.convert(0, 10, 200, 2.5), 1e-12);
        assertEquals(2.5, ChartHelper.unconvert(0, 10, 200, 50), 1e-12);
        assertTrue(ChartHelper.checkFinite(1, 2));
        // checkFinite is expected to be false once either argument is infinite.
        assertTrue(!ChartHelper.checkFinite(1, Double.POSITIVE_INFINITY));
    }

    @Test
    void gradientsHaveTheirSizeAndColourIndexesTheirPlace() {
        List<Color> rainbow = ChartHelper3D.createRainbowGradient();
        assertEquals(72, rainbow.size());
        assertEquals(Color.rgb(0, 0, 255), rainbow.get(0));
        assertEquals(Color.rgb(255, 0, 0), rainbow.get(71));
        assertEquals(3 * 4, ChartHelper3D.createGradient(4, Color.BLACK, Color.WHITE, Color.RED, Color.BLUE).size());
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ChartHelper3D.createGradient(4, Color.BLACK));

        // The expected 18, 0 and 71 agree with scaling by the last index: a quarter of 71 is
        // 17.75, rounded to 18; 10.5 lands past index 71 and the lookup throws.
        assertEquals(18, ChartHelper3D.getColorIndex(rainbow, 2.5, 0, 10));
        assertEquals(0, ChartHelper3D.getColorIndex(rainbow, 0, 0, 10));
        assertEquals(71, ChartHelper3D.getColorIndex(rainbow, 10, 0, 10));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> ChartHelper3D.getColorIndex(rainbow, 10.5, 0, 10));

        // One column per colour is expected, so pixel column 30 holds rainbow colour 30.
        Image map = FxThread.call(() -> ChartHelper3D.createDiffusiveMap(rainbow));
        assertEquals(72, map.getWidth());
        assertEquals(rainbow.get(30), map.getPixelReader().getColor(30, 0));
    }

    @Test
    void sceneMapCentresTheRangeOnZero() {
        // 2.5 lies a quarter of the way through 0..10; on a span of 200 centred on zero that is
        // -100 + 50 = -50, and the top, 10, is +100.
        assertEquals(-50, ChartHelper3D.normalize(2.5, 0, 10, 200), 1e-12);
        assertEquals(100, ChartHelper3D.convert(10, 0, 10, 200), 1e-12);
        // A zero-width range, 5..5, is expected to give 0.
        assertEquals(0, ChartHelper3D.convert(5, 5, 5, 200), 1e-12);
    }

    @Test
    void numbersSwitchToExponentsOutsideTheirRange() {
        // Values below 1000 in size stay plain, 1000 and 12500 switch to exponents, 0.001 does
        // too, 0 prints as "0", and -0.142857 is rounded to three decimals.
        assertEquals("12.5", ChartHelper3D.formatDoubleToString(12.5));
        assertEquals("1.25E4", ChartHelper3D.formatDoubleToString(12500));
        assertEquals("999.9", ChartHelper3D.formatDoubleToString(999.9));
        assertEquals("1E3", ChartHelper3D.formatDoubleToString(1000));
        assertEquals("1E-3", ChartHelper3D.formatDoubleToString(0.001));
        assertEquals("0", ChartHelper3D.formatDoubleToString(0));
        assertEquals("-0.143", ChartHelper3D.formatDoubleToString(-0.142857));
    }
}
