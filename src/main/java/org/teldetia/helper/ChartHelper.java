/*
 * Numeric helpers for 2D plotting: linear mapping between data values and pixel lengths, trimming
 * an x-sorted series to a visible range, and thinning large series to one point per pixel.
 * cutSeries finds the range edges with the bisection and findLastEquals, then widens the range by
 * one neighbouring point on each side.
 */
package org.teldetia.helper;

import java.util.ArrayList;
import java.util.List;

public class ChartHelper {
    public static boolean checkFinite(double ... values) {
        for (double d : values) {
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Maps value from [min, max] linearly onto [0, length]; e.g. min 0, max 10, length 200, value
     * 2.5 gives 50. Equal min and max divide by zero.
     */
    public static double convert(double min, double max, double length, double value) {
        return (value - min) * length / (max - min);
    }

    /**
     * Inverse of convert: 50 with min 0, max 10, length 200 gives back 2.5.
     */
    public static double unconvert(double min, double max, double length, double value) {
        return value * (max - min) / length + min;
    }

    /**
     * Expects rows sorted ascending by x at index 0. On a log axis min and max arrive as exponents
     * and are raised to powers of ten first. An empty series comes back as the same list, and a
     * non-finite bound yields a new empty list.
     */
    public static List<double[]> cutSeries(List<double[]> series,
                                           double min,
                                           double max,
                                           boolean isLogScale) {
        if (series == null) {
            return null;
        } else if (series.size() == 0) {
            return series;
        } else if (!checkFinite(min, max)) {
            return new ArrayList<>();
        }


        if (isLogScale) {
            min = Math.pow(10, min);
            max = Math.pow(10, max);
        }
        int start = binarySearch(series, min);
        int end = binarySearch(series, max);
        // An exact hit can land anywhere inside a run of equal x values, so the index is moved to
        // the outer end of that run.
        if (series.get(start)[0] == min) {
            start = findLastEquals(series, start, min, true);
        }
        if (series.get(end)[0] == max) {
            end = findLastEquals(series, end, max, false);
        }

        List<double[]> ans = new ArrayList<>();
        // The search returns the index at or just below the target, so a start below min steps
        // forward and an end above max steps back.
        if (series.get(start)[0] < min) {
            ++start;
        }
        if (series.get(end)[0] > max) {
            --end;
        }
        // One extra point is then added on each side, clamped to the list; e.g. x = 0..9 with min
        // 2.5, max 6.5: start goes 2 to 3 to 2, end goes 6 to 7, giving x 2 through 7.
        start = Math.max(0, start - 1);
        end = Math.min(series.size() - 1, end + 1);

        for (int i = start; i <= end; ++i) {
            ans.add(series.get(i));
        }

        return ans;
    }

    /**
     * Targets at or beyond the first or last x clamp to that end, so the recursion always starts
     * with series[low] < target < series[high].
     */
    private static int binarySearch(List<double[]> series, double target) {
        if (target <= series.get(0)[0]) {
            return 0;
        } else if (target >= series.get(series.size() - 1)[0]) {
            return series.size() - 1;
        }

        return binarySearch(series, target, 0, series.size() - 1);
    }

    /**
     * Keeps target strictly between the x at low and high, so when they are adjacent low is the
     * last index below the target; an exact match returns its own index.
     */
    private static int binarySearch(List<double[]> series, double target, int low, int high) {
        if (high - low < 2) {
            return low;
        }

        int mid = (high + low) / 2;
        double midValue = series.get(mid)[0];
        if (target == midValue) {
            return mid;
        } else if (target < midValue) {
            return binarySearch(series, target, low, mid);
        } else {
            return binarySearch(series, target, mid, high);
        }
    }

    /**
     * Walks left or right from from while x equals value and returns the last matching index, or
     * the list end if the run reaches it.
     */
    private static int findLastEquals(List<double[]> series, int from, double value, boolean isLeft) {
        if (isLeft) {
            for (int i = from; i >= 0; --i) {
                if (series.get(i)[0] != value) {
                    return i + 1;
                }
            }

            return 0;
        }

        int n = series.size();
        for (int i = from; i < n; ++i) {
            if (series.get(i)[0] != value) {
                return i - 1;
            }
        }

        return n - 1;
    }

    /**
     * Series under 100000 rows come back unchanged. Larger ones are mapped onto a width by height
     * grid and a row is kept only if it is the first in input order to land in its cell, so at
     * most width times height rows remain. Log-axis bounds must be exponents, since values go
     * through log10 before mapping.
     */
    public static List<double[]> filterSeries(List<double[]> series,
                                              double width,
                                              double height,
                                              double minWidth,
                                              double maxWidth,
                                              double minHeight,
                                              double maxHeight,
                                              boolean widthLog,
                                              boolean heightLog) {
        if (series == null) {
            return null;
        }
        if (series.size() < 100_000) {
            return series;
        }

        boolean[][] map = new boolean[(int) width][(int) height];
        List<double[]> ans = new ArrayList<>();

        for (double[] row : series) {
            int x = (int) convert(minWidth, maxWidth, width, (widthLog) ? Math.log10(row[0]) : row[0]);
            // Screen y grows downward, so the mapped value is subtracted from height; with height
            // 400 a value at maxHeight lands in row 0. Rows that fall outside the grid are
            // dropped.
            int y = (int) (height - convert(minHeight, maxHeight, height, (heightLog) ? Math.log10(row[1]) : row[1]));

            if (
                    x >= 0 && x < (int) width &&
                    y >= 0 && y < (int) height) {
                if (!map[x][y]) {
                    ans.add(row);
                    map[x][y] = true;
                }
            }
        }

        return ans;
    }
}
