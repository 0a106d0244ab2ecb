/*
 * Names the two plot choices, POINTS and SURFACE, as constants.
 */
package org.teldetia.model.chart3d.enums;

public enum PlotMode {
    POINTS, SURFACE
}
