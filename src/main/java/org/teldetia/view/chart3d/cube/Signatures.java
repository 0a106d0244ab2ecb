package org.teldetia.view.chart3d.cube;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Translate;

import org.teldetia.helper.ChartHelper3D;
import org.teldetia.model.chart3d.settings.AxisSettings;
import org.teldetia.model.chart3d.settings.SignaturesSettings;

/**
 * Number labels and titles of the three axes of an AxisCube of edge size centred on the origin.
 * Data X runs along scene X, data Y along scene Z and data Z along scene -Y (up). Each axis is
 * labelled on the cube edge that faces the viewer, so the labels stay outside the shown walls.
 */
public class Signatures extends Group {

    private static final double DIAGONAL = Math.sqrt(0.5);

    private final SignaturesSettings settings;
    private final double size;

    private final Group numbersX = new Group();
    private final Group numbersY = new Group();
    private final Group numbersZ = new Group();
    private final Color colorX;
    private final Color colorY;
    private final Color colorZ;

    private final HBox hBoxX;
    private final HBox hBoxY;
    private final HBox hBoxZ;

    // which walls the cube shows, switched at the angles of the AxisCube toggles
    private boolean bottomShown = true;
    private boolean frontShown;
    private boolean rightShown;

    // the group's rotation, in radians, that the labels turn back
    private double angleZ;
    private double angleX;
    private double angleY;

    public <X, Y, Z> Signatures(SignaturesSettings settings, AxisSettings<X> xSettings, AxisSettings<Y> ySettings,
                                AxisSettings<Z> zSettings, double size) {
        this.settings = settings;
        this.size = size;
        colorX = xSettings.getFillColor();
        colorY = ySettings.getFillColor();
        colorZ = zSettings.getFillColor();
        hBoxX = new HBox(settings.getSpacing());
        hBoxY = new HBox(settings.getSpacing());
        hBoxZ = new HBox(settings.getSpacing());
        getChildren().addAll(numbersX, numbersY, numbersZ, hBoxX, hBoxY, hBoxZ);
    }

    public HBox gethBoxX() {
        return hBoxX;
    }

    public HBox gethBoxY() {
        return hBoxY;
    }

    public HBox gethBoxZ() {
        return hBoxZ;
    }

    /**
     * Redraws the X numbers: one at each grid line of the walls, from min to max.
     */
    public void updateSignaturesX(double min, double max, AxisSettings<?> axis) {
        fillNumbers(numbersX, min, max, axis, colorX);
        placeLabels();
    }

    public void updateSignaturesY(double min, double max, AxisSettings<?> axis) {
        fillNumbers(numbersY, min, max, axis, colorY);
        placeLabels();
    }

    public void updateSignaturesZ(double min, double max, AxisSettings<?> axis) {
        fillNumbers(numbersZ, min, max, axis, colorZ);
        placeLabels();
    }

    /**
     * Tilt in degrees in [0, 360): below 180 the bottom wall is shown, as in
     * AxisCube.topBottomToggle. The labels move with the rotateNodes call that follows.
     */
    public void updateXAngle(double angleX) {
        bottomShown = angleX < 180;
    }

    /**
     * Turn in degrees in [0, 360), switching as AxisCube.frontBackToggle and rightLeftToggle do.
     * The labels move with the rotateNodes call that follows.
     */
    public void updateYAngle(double angleY) {
        frontShown = 90 <= angleY && angleY < 270;
        rightShown = 180 <= angleY;
    }

    /**
     * Turns every label back by the group's rotation (radians), so its text faces the camera.
     */
    public void rotateNodes(double angleZ, double angleX, double angleY) {
        this.angleZ = angleZ;
        this.angleX = angleX;
        this.angleY = angleY;
        placeLabels();
    }

    private void fillNumbers(Group numbers, double min, double max, AxisSettings<?> axis, Color color) {
        numbers.getChildren().clear();
        int ticks = axis.getTicks();
        for (int i = 0; i < ticks; i++) {
            Text text = new Text(ChartHelper3D.formatDoubleToString(min + i * (max - min) / (ticks - 1)));
            text.setFill(color);
            numbers.getChildren().add(text);
        }
    }

    /**
     * Puts each axis on the cube edge nearest the viewer among those bordering the shown walls,
     * numbers at delta (times kx or kz) from the edge and the title numberLength further out.
     */
    private void placeLabels() {
        double half = size / 2;
        // the shown walls are the far ones, so the labelled edges lie on the near sides
        double yEdge = bottomShown ? half : -half;
        double zNear = frontShown ? half : -half;
        double xNear = rightShown ? -half : half;
        double xShown = -xNear;
        double sy = Math.signum(yEdge);
        double sz = Math.signum(zNear);
        double sx = Math.signum(xNear);

        // distances from the edge, taken along the diagonal between the edge's two outer walls
        double offX = settings.getDeltaX() * settings.getKx() * DIAGONAL;
        double offY = settings.getDeltaY() * DIAGONAL;
        double offZ = settings.getDeltaZ() * settings.getKz() * DIAGONAL;
        double room = settings.getNumberLength() * DIAGONAL;

        // X numbers along scene X, below (or above) the near horizontal edge
        for (int i = 0; i < numbersX.getChildren().size(); i++) {
            place(numbersX.getChildren().get(i), position(i, numbersX), yEdge + sy * offX, zNear + sz * offX, 0);
        }
        place(hBoxX, 0, yEdge + sy * (offX + room), zNear + sz * (offX + room), 0);

        // Y numbers along scene Z, at the near side edge
        for (int i = 0; i < numbersY.getChildren().size(); i++) {
            place(numbersY.getChildren().get(i), xNear + sx * offY, yEdge + sy * offY, position(i, numbersY), 0);
        }
        place(hBoxY, xNear + sx * (offY + room), yEdge + sy * (offY + room), 0, 0);

        // Z numbers up the vertical edge at the front of the shown side wall, which is always on
        // the outline; they lean away from the cube on the screen's side of that edge.
        double screenX = xShown * Math.cos(angleY) + zNear * Math.sin(angleY);
        int align = screenX >= 0 ? 1 : -1;
        for (int i = 0; i < numbersZ.getChildren().size(); i++) {
            place(numbersZ.getChildren().get(i), xShown - sx * offZ, -position(i, numbersZ), zNear + sz * offZ, align);
        }
        place(hBoxZ, xShown - sx * (offZ + room), 0, zNear + sz * (offZ + room), align);
    }

    /**
     * Scene coordinate of the i-th grid line, where AxisWall draws it: steps of size / (ticks - 1)
     * from -size / 2.
     */
    private double position(int i, Group numbers) {
        int ticks = numbers.getChildren().size();
        return ticks < 2 ? 0 : -size / 2 + i * size / (ticks - 1);
    }

    /**
     * Moves the node to (x, y, z) and turns it to face the camera; align 0 centres it on that
     * point, 1 starts it there and -1 ends it there.
     */
    private void place(Node node, double x, double y, double z, int align) {
        node.setTranslateX(x);
        node.setTranslateY(y);
        node.setTranslateZ(z);
        double width = node.prefWidth(-1);
        double height = node.prefHeight(-1);
        double dy = node instanceof Text ? height / 2 - ((Text) node).getBaselineOffset() : -height / 2;
        node.getTransforms().setAll(
                new Rotate(-Math.toDegrees(angleY), Rotate.Y_AXIS),
                new Rotate(-Math.toDegrees(angleX), Rotate.X_AXIS),
                new Rotate(-Math.toDegrees(angleZ), Rotate.Z_AXIS),
                new Translate(-width * (1 - align) / 2, dy));
    }
}
