/*
 * Names the two point shapes, CUBE and SPHERE, as constants.
 */
package org.teldetia.model.chart3d.enums;

public enum PointsMode {
    CUBE, SPHERE
}
