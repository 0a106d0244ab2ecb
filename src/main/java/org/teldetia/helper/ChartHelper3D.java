/*
 * Helpers for 3D charts: short number labels, linear colour gradients with a value-to-index
 * lookup, a one-pixel-high texture made from a gradient, and mapping of values onto a span centred
 * on zero.
 */
package org.teldetia.helper;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

public class ChartHelper3D {
    private static final NumberFormat expForm = new DecimalFormat("0.###E0");
    private static final NumberFormat decForm = new DecimalFormat("###.###");

    public static String formatDoubleToString(double d) {
        String ans;

        // Zero and magnitudes strictly between 0.001 and 1000 get up to three decimals; others use
        // scientific form, e.g. 25000 becomes "2.5E4".
        if (((Math.abs(d) > 0.001) && (Math.abs(d) < 1000)) || d == 0) {
            ans = decForm.format(d);
        } else {
            ans = expForm.format(d);
        }

        // The formats use the default locale, so a comma decimal separator is turned into a dot;
        // the patterns have no grouping, so no other commas appear.
        ans = ans.replace(",", ".");

        return ans;
    }

    /**
     * Four segments of 18 colours each give 72 entries from blue through cyan, green and yellow to
     * red.
     */
    public static List<Color> createRainbowGradient() {
        return createGradient(
                18,
                Color.rgb(0, 0, 255),
                Color.rgb(0, 255, 255),
                Color.rgb(0, 255, 0),
                Color.rgb(255, 255, 0),
                Color.rgb(255, 0, 0));
    }

    /**
     * Each adjacent pair adds countBetween colours including both ends, so joining colours repeat
     * and the size is (colors.length - 1) * countBetween. countBetween needs to be at least 2, as
     * the step divides by countBetween - 1.
     */
    public static List<Color> createGradient(int countBetween, Color... colors) {
        if (colors.length < 2) {
            throw new ArrayIndexOutOfBoundsException("Colors amount must be larger then 1");
        }

        List<Color> gradient = new ArrayList<>();

        for (int i = 0; i < colors.length - 1; ++i) {
            double startR = colors[i].getRed();
            double endR = colors[i + 1].getRed();
            double stepR = (endR - startR) / (countBetween - 1);

            double startG = colors[i].getGreen();
            double endG = colors[i + 1].getGreen();
            double stepG = (endG - startG) / (countBetween - 1);

            double startB = colors[i].getBlue();
            double endB = colors[i + 1].getBlue();
            double stepB = (endB - startB) / (countBetween - 1);

            for (int j = 0; j < countBetween; ++j) {
                double r = startR + j * stepR;
                double g = startG + j * stepG;
                double b = startB + j * stepB;
                gradient.add(Color.color(r, g, b));
            }
        }

        return gradient;
    }

    /**
     * Scales value linearly and rounds to the nearest index; e.g. 72 colours, min 0, max 10, value
     * 5 gives round(35.5) = 36. Values outside [min, max] throw.
     */
    public static int getColorIndex(List<Color> gradient, double value, double min, double max) {
        if (value < min || value > max) {
            throw new ArrayIndexOutOfBoundsException("Value is not in min max range");
        }

        double part = (value - min) / (max - min);
        return (int) Math.round(part * (gradient.size() - 1));
    }

    /**
     * The texture is gradient.size() pixels wide and one high with pixel i set to colour i, so an
     * index from getColorIndex is its x coordinate.
     */
    public static Image createDiffusiveMap(List<Color> gradient) {
        WritableImage wr = new WritableImage(gradient.size(), 1);
        PixelWriter pw = wr.getPixelWriter();

        for (int i = 0; i < gradient.size(); ++i) {
            pw.setColor(i, 0, gradient.get(i));
        }

        return wr;
    }

    /**
     * Maps [min, max] onto [-length/2, length/2]; e.g. min 0, max 10, length 100, value 7.5 gives
     * 25.
     */
    public static double normalize(double value, double min, double max, double length) {
        return (value - min) * length / (max - min) - length / 2;
    }

    /**
     * Equal bounds map every value to 0, the centre, instead of dividing by zero.
     */
    public static double convert(double value, double min, double max, double length) {
        return (min != max) ? normalize(value, min, max, length) : 0;
    }
}
