/*
 * Builds a cube of grid walls with side size, centred on the origin. It makes six AxisWall faces
 * and places each one by translation and a 90° turn about its own centre. Only three faces are
 * children at once, in fixed slots: 0 holds bottom or top, 1 holds back or front, and 2 holds
 * right or left. The toggle methods swap a face into its slot, so a caller chooses which face of
 * each opposite pair is drawn.
 */
package org.teldetia.view.chart3d.cube;

import javafx.scene.Group;
import javafx.scene.transform.Rotate;

import org.teldetia.model.chart3d.settings.AxisSettings;

public class AxisCube extends Group {

    /**
     * Each opposite pair shares axis settings: back and front use x and z, bottom and top use x
     * and y, and left and right use y and z. All six faces are built once and kept, so a toggle
     * never rebuilds a wall.
     */
    private AxisWall backFace, bottomFace, leftFace, rightFace, topFace, frontFace;

    public <X,Y,Z> AxisCube(AxisSettings<X> xSettings, AxisSettings<Y> ySettings,
                            AxisSettings<Z> zSettings, double size) {
        initFaces(xSettings, ySettings, zSettings, size);
        // This order fixes the slot indices that the toggle methods replace, and it starts by
        // showing bottom, back and right.
        getChildren().addAll(bottomFace, backFace, rightFace);
    }

    private <X,Y,Z> void initFaces(AxisSettings<X> xSettings, AxisSettings<Y> ySettings,
                            AxisSettings<Z> zSettings, double size) {
        /* x-z */
        backFace = new AxisWall(size, xSettings, zSettings);
        backFace.setTranslateX(-0.5*size);
        backFace.setTranslateY(-0.5*size);
        backFace.setTranslateZ(+0.5*size);
        /* x-y */
        bottomFace = new AxisWall(size, xSettings, ySettings);
        // A wall spans 0..size in its own x and y, and setRotate pivots on its centre. With these
        // shifts the centre sits at (0, size/2), so after the turn about X the wall lies flat at y
        // = size/2, spanning x and z from -size/2 to size/2.
        bottomFace.setTranslateX(-0.5*size);
        bottomFace.setTranslateY(0);
        bottomFace.setRotationAxis(Rotate.X_AXIS);
        bottomFace.setRotate(+90);
        /* y-z left */
        leftFace = new AxisWall(size, ySettings, zSettings);
        // Shifting by -size puts the centre at x = -size/2 before the turn about Y, the mirror of
        // the right face, whose zero shift gives x = +size/2.
        leftFace.setTranslateX(-1.0*size);
        leftFace.setTranslateY(-0.5*size);
        leftFace.setRotationAxis(Rotate.Y_AXIS);
        leftFace.setRotate(+90);
        /* y-z right */
        rightFace = new AxisWall(size, ySettings, zSettings);
        rightFace.setTranslateX(0);
        rightFace.setTranslateY(-0.5*size);
        rightFace.setRotationAxis(Rotate.Y_AXIS);
        rightFace.setRotate(+90);
        /* x-y */
        topFace = new AxisWall(size, xSettings, ySettings);
        topFace.setTranslateX(-0.5*size);
        // Same as the bottom face, but the centre is raised to y = -size/2, the opposite side of
        // the cube.
        topFace.setTranslateY(-1.0*size);
        topFace.setRotationAxis(Rotate.X_AXIS);
        topFace.setRotate(+90);
        /* x-z */
        frontFace = new AxisWall(size, xSettings, zSettings);
        frontFace.setTranslateX(-0.5*size);
        frontFace.setTranslateY(-0.5*size);
        frontFace.setTranslateZ(-0.5*size);
    }

    /* lets us know if we have to show the top or bottom */
    public void topBottomToggle(boolean toggleTop) {
        if (toggleTop) {
            // Slot 0 is the bottom/top pair, and set replaces rather than adds, so the group keeps
            // exactly three faces.
            getChildren().set(0, bottomFace);
        } else {
            getChildren().set(0, topFace);
        }
    }

    /* lets us know if we have to show the right or left */
    public void rightLeftToggle(boolean toggleRight) {
        if (toggleRight) {
            // Slot 2 holds the right/left pair.
            getChildren().set(2, rightFace);
        } else {
            getChildren().set(2, leftFace);
        }
    }

    /* lets us know if we have to show the front or back */
    public void frontBackToggle(boolean frontToggle) {
        if (frontToggle) {
            // Slot 1 holds the front/back pair.
            getChildren().set(1, frontFace);
        } else {
            getChildren().set(1, backFace);
        }
    }
}
