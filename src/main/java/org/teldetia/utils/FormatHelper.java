/*
 * Turns doubles into short strings that always use a dot, and formats millisecond times with a
 * given DateFormat.
 */
package org.teldetia.utils;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;

public class FormatHelper {
    private static final NumberFormat DEC_FORM = new DecimalFormat("###.####");
    private static final NumberFormat EXP_FORM = new DecimalFormat("0.####E0");

    public static String formatDoubleToString(double d) {
        if (Double.isNaN(d) || Double.isInfinite(d))
            return Double.toString(d);
        String ans;
        // Zero and any value with magnitude at least 0.0001 keep up to four decimals: 3.14159
        // becomes 3.1416. Smaller values use the exponent form: 0.00001234 becomes 1.234E-5.
        if (Math.abs(d) >= 0.0001 || d == 0)
            ans = DEC_FORM.format(d);
        else
            ans = EXP_FORM.format(d);
        // DecimalFormat follows the default locale, which may use a comma as the decimal
        // separator.
        ans = ans.replace(",", ".");
        return ans;
    }

    public static String formatLongToDate(long date, DateFormat format) {
        return format.format(new Date(date));
    }
}
