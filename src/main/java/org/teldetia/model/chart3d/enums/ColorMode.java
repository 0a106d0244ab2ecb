/*
 * Names the two colour choices, GRADIENT and CONSTANT, as constants.
 */
package org.teldetia.model.chart3d.enums;

public enum ColorMode {
    GRADIENT, CONSTANT
}
