/*
 * Shows series of 3D points as a rotatable, pannable and zoomable chart inside a JavaFX SubScene,
 * drawing each series either as point shapes or as a triangulated surface inside an axis cube with
 * tick labels. Callers set settings and data, then call build once: it creates the camera, the
 * scene group and angle properties, then the mouse handlers, the labels, and finally draws and
 * orients the cube. draw rescans all series, stores the combined value ranges in navigate, and the
 * convert methods read those ranges to place every shape in a cube of edge size. Mouse handlers
 * share navigate as their drag anchors, and write to the angle properties bound to the group's
 * rotations.
 */
package org.teldetia.view.chart3d;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleFunction;
import java.util.function.DoubleUnaryOperator;
import java.util.function.Supplier;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.AmbientLight;
import javafx.scene.Camera;
import javafx.scene.DepthTest;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SnapshotParameters;
import javafx.scene.SubScene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.paint.Material;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.scene.shape.CullFace;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Shape3D;
import javafx.scene.shape.Sphere;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;

import org.teldetia.helper.ChartHelper3D;
import org.teldetia.model.chart3d.ChartData;
import org.teldetia.model.chart3d.settings.AxisSettings;
import org.teldetia.model.chart3d.settings.ChartSettings;
import org.teldetia.model.chart3d.settings.NavigateSettings;
import org.teldetia.units.Unit;
import org.teldetia.view.chart3d.cube.AxisCube;
import org.teldetia.view.chart3d.cube.Signatures;
import org.teldetia.voronoi.Voronoi;
import org.teldetia.voronoi.model.Point;
import org.teldetia.voronoi.model.Triangle;

public class Chart3D<X, Y, Z> extends AnchorPane {

    private AxisCube axisCube;
    private ChartSettings<X, Y, Z> settings;
    /**
     * Holds both the drag anchors used by the mouse handlers and the combined data ranges read by
     * the convert methods, so draw must run before any shape is placed.
     */
    private final NavigateSettings navigate;
    /**
     * Edge length of the axis cube in scene units; the same value is given to AxisCube, Signatures
     * and every convert call so data lines up with the cube.
     */
    private final double size = 400;
    private Group group;
    private Group chartDataGroup;

    private Camera camera;
    /**
     * Rotation angles in degrees; build binds the group's Rotate transforms to these, so setting a
     * property turns the whole scene.
     */
    private DoubleProperty angleXProperty;
    private DoubleProperty angleYProperty;

    private Signatures signatures;
    private List<ChartData> data;


    public Chart3D() {
        settings = new ChartSettings<>();
        navigate = new NavigateSettings();
    }

    /**
     * The order matters: the SubScene needs the camera, the mouse handlers need the group and
     * angle properties, and draw and rotateCubeAndLabels need the signatures; call setSettings and
     * setData before this.
     */
    public Chart3D<X, Y, Z> build() {
        initCamera();
        initAxisWalls();
        initMouseControl(group, this);
        initSignatures();
        draw();
        rotateCubeAndLabels();
        return this;
    }

    private void initCamera() {
        camera = new PerspectiveCamera(true);
        camera.setNearClip(0.1);
        camera.setFarClip(100000);
        camera.translateXProperty().set(settings.getCameraTranslateX());
        camera.translateYProperty().set(settings.getCameraTranslateY());
        camera.translateZProperty().set(settings.getTranslateZ());
    }

    private void initAxisWalls() {
        angleXProperty = new SimpleDoubleProperty(settings.getInitialAngleX());
        angleYProperty = new SimpleDoubleProperty(settings.getInitialAngleY());

        group = new Group();
        chartDataGroup = new Group();
        axisCube = new AxisCube(settings.getAxisSettingsX(), settings.getAxisSettingsY(), settings.getAxisSettingsZ(),
                size);
        group.getChildren().addAll(new AmbientLight(), axisCube, chartDataGroup);

        // Clearing first means a repeated build replaces the earlier SubScene instead of stacking
        // a second one.
        getChildren().clear();
        getChildren().add(getSubScene(group));
    }

    private SubScene getSubScene(Group group) {
        // The initial 500 by 500 size is overridden at once by the bindings, so the 3D view
        // follows this pane's size.
        SubScene subScene = new SubScene(group, 500, 500, true, SceneAntialiasing.BALANCED);
        subScene.heightProperty().bind(heightProperty());
        subScene.widthProperty().bind(widthProperty());
        subScene.setCamera(camera);
        return subScene;
    }

    private void initMouseControl(Group group, AnchorPane anchorPane) {
        Rotate xRotate = new Rotate(0, Rotate.X_AXIS);
        Rotate yRotate = new Rotate(0, Rotate.Y_AXIS);
        // X rotation is listed first, so it is applied after the Y rotation, tilting the already
        // turned scene.
        group.getTransforms().addAll(xRotate, yRotate);

        xRotate.angleProperty().bind(angleXProperty);
        yRotate.angleProperty().bind(angleYProperty);

        // Both rotation and panning drags measure from the anchors stored here on press.
        anchorPane.setOnMousePressed(event -> {
            if (event.isPrimaryButtonDown() || event.isMiddleButtonDown())
                defineInitialPosition(event);
            // double middle click resets rotation and translation
            if (event.getClickCount() == 2 && event.isMiddleButtonDown()) {
                angleXProperty.set(settings.getInitialAngleX());
                angleYProperty.set(settings.getInitialAngleY());
                rotateCubeAndLabels();
                navigate.setCurrentTranslateX(0);
                navigate.setCurrentTranslateY(0);
                // Resetting translate Z also undoes any scroll zoom.
                group.translateZProperty().set(0);
                group.translateXProperty().set(0);
                group.translateYProperty().set(0);
            }
        });
        anchorPane.setOnMouseReleased(event -> {
            if (event.getButton().equals(MouseButton.MIDDLE)) {
                // Saving the offset at release lets the next middle drag continue from where this
                // pan ended instead of jumping back.
                navigate.setCurrentTranslateX(group.getTranslateX());
                navigate.setCurrentTranslateY(group.getTranslateY());
            }
        });
        anchorPane.setOnMouseDragged(event -> {
            if (event.isPrimaryButtonDown()) {
                // One pixel of vertical drag is one degree: with anchor angle 30, anchor Y 200 and
                // scene Y 100 the result is 30 - 100 = -70.
                double xAngle = navigate.getAnchorAngleX() - (navigate.getAnchorY() - event.getSceneY());
                // Tilt is clamped to -90..90; re-anchoring at the clamp makes a reverse drag
                // respond at once instead of first covering the overshoot.
                if (xAngle < -90) {
                    xAngle = -90;
                    navigate.setAnchorAngleX(angleXProperty.get());
                    navigate.setAnchorY(event.getSceneY());
                }
                if (xAngle > 90) {
                    xAngle = 90;
                    navigate.setAnchorAngleX(angleXProperty.get());
                    navigate.setAnchorY(event.getSceneY());
                }
                angleXProperty.set(xAngle);
                // Horizontal turning has no limit; rotateCubeAndLabels folds the angle into 0..360
                // when it reads it.
                angleYProperty.set(navigate.getAnchorAngleY() + navigate.getAnchorX() - event.getSceneX());
                rotateCubeAndLabels();
            }
            if (event.isMiddleButtonDown()) {
                group.setTranslateX(navigate.getCurrentTranslateX() - (navigate.getAnchorX() - event.getSceneX()));
                group.setTranslateY(navigate.getCurrentTranslateY() - (navigate.getTranslateAnchorY() - event.getSceneY()));
            }
        });
        anchorPane.setOnScroll(event -> {
            double delta = event.getDeltaY();
            // Scrolling moves the whole group along the view axis, acting as zoom; a positive
            // delta lowers translate Z.
            group.translateZProperty().set(group.getTranslateZ() - delta);
        });
    }

    public void draw() {
        // Clearing first lets draw be called again, as after a unit change, without piling up
        // shapes.
        chartDataGroup.getChildren().clear();
        Map<ChartData, double[][]> bounds = getDataBounds();
        updateBounds(bounds);
        updateSignatures();
        // Only series that got bounds are drawn, so empty series produce no shapes.
        for (Map.Entry<ChartData, double[][]> e : bounds.entrySet()) {
            switch (e.getKey().getPlotMode()) {
                case POINTS:
                    placePoints(e.getKey(), e.getValue()[2]);
                    break;
                case SURFACE:
                    placeSurface(e.getKey(), e.getValue()[2]);
                    break;
            }
        }
    }

    private void updateSignatures() {
        signatures.updateSignaturesX(navigate.getMinX(), navigate.getMaxX(), settings.getAxisSettingsX());
        signatures.updateSignaturesY(navigate.getMinY(), navigate.getMaxY(), settings.getAxisSettingsY());
        signatures.updateSignaturesZ(navigate.getMinZ(), navigate.getMaxZ(), settings.getAxisSettingsZ());
    }

    /**
     * Computes each series' min and max per axis over values already passed through the axis
     * wrappers, so ranges follow the current units; the result is
     * {{minX,maxX},{minY,maxY},{minZ,maxZ}}.
     */
    private Map<ChartData, double[][]> getDataBounds() {
        Map<ChartData, double[][]> bounds = new HashMap<>();
        for (ChartData chartData : data) {
            if (chartData.getData().size() == 0)
                continue;

            double minX = Double.POSITIVE_INFINITY;
            double maxX = Double.NEGATIVE_INFINITY;

            double minY = Double.POSITIVE_INFINITY;
            double maxY = Double.NEGATIVE_INFINITY;

            double minZ = Double.POSITIVE_INFINITY;
            double maxZ = Double.NEGATIVE_INFINITY;
            List<double[]> prepared = prepareData(chartData.getData());
            for (double[] data : prepared) {
                minX = Math.min(minX, data[0]);
                maxX = Math.max(maxX, data[0]);
                minY = Math.min(minY, data[1]);
                maxY = Math.max(maxY, data[1]);
                minZ = Math.min(minZ, data[2]);
                maxZ = Math.max(maxZ, data[2]);
            }
            bounds.put(chartData, new double[][]{{minX, maxX}, {minY, maxY}, {minZ, maxZ}});
        }
        return bounds;
    }

    /**
     * Merges the per-series ranges into one range per axis and stores it in navigate; with no
     * non-empty series the minimums stay positive infinity and the maximums negative infinity.
     */
    private void updateBounds(Map<ChartData, double[][]> bounds) {
        double minX = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;

        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        double minZ = Double.POSITIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for (double[][] bound : bounds.values()) {
            minX = Math.min(minX, bound[0][0]);
            maxX = Math.max(maxX, bound[0][1]);
            minY = Math.min(minY, bound[1][0]);
            maxY = Math.max(maxY, bound[1][1]);
            minZ = Math.min(minZ, bound[2][0]);
            maxZ = Math.max(maxZ, bound[2][1]);
        }
        navigate.setMinX(minX);
        navigate.setMaxX(maxX);
        navigate.setMinY(minY);
        navigate.setMaxY(maxY);
        navigate.setMinZ(minZ);
        navigate.setMaxZ(maxZ);
    }

    private void initSignatures() {
        signatures = new Signatures(settings.getSignaturesSettings(), settings.getAxisSettingsX(),
                settings.getAxisSettingsY(), settings.getAxisSettingsZ(), size);
        signatures.gethBoxX().getChildren().add(createAxisTitle(settings.getAxisSettingsX()));
        signatures.gethBoxY().getChildren().add(createAxisTitle(settings.getAxisSettingsY()));
        signatures.gethBoxZ().getChildren().add(createAxisTitle(settings.getAxisSettingsZ()));
        group.getChildren().add(signatures);

        // Java's % keeps the sign, so -30 % 360 gives -30, and adding 360 maps it to 330 in the
        // 0..360 range.
        double angleX = angleXProperty.get() % 360;
        double angleY = angleYProperty.get() % 360;
        angleX = angleX < 0 ? angleX + 360 : angleX;
        angleY = angleY < 0 ? angleY + 360 : angleY;
        signatures.rotateNodes(0d, Math.toRadians(angleX), Math.toRadians(angleY));
    }

    /**
     * A null axis gives an empty title; a missing system or current unit gives the name alone;
     * otherwise the title shows the name and current unit and a click opens a menu of every unit
     * in the system unit's group.
     */
    private <T> Text createAxisTitle(AxisSettings<T> axisSettings) {
        boolean isAxisExist = axisSettings != null;
        String name = !isAxisExist
                ? ""
                : axisSettings.getName();
        Text text = new Text(name);
        if (isAxisExist) {
            if (axisSettings.getSystemUnit() == null || axisSettings.getCurrentUnit() == null)
                return text;

            text.setText(name + " ," + axisSettings.getCurrentUnit().getName());

            ContextMenu menu = new ContextMenu();
            List<Unit<T>> units = axisSettings.getSystemUnit().getGroup().getUnitList();
            for (Unit<T> unit : units) {
                MenuItem item = new MenuItem(unit.getName());
                item.setOnAction(event -> {
                    text.setText(name + " ," + unit.getName());
                    // Changing the unit changes what the axis wrapper returns, so draw is rerun to
                    // recompute bounds, labels and shapes.
                    axisSettings.setCurrentUnit(unit);
                    draw();
                });
                menu.getItems().add(item);
            }
            text.setOnMouseClicked(event -> {
                menu.show(text, event.getScreenX(), event.getScreenY());
            });
        }
        return text;
    }

    /**
     * Picks which cube walls to toggle from the normalized angles, e.g. tilt 45 and turn 200 gives
     * topBottom true, frontBack true (90 <= 200 < 270) and rightLeft true (200 >= 180), then turns
     * the labels to match.
     */
    private void rotateCubeAndLabels() {
        double angleX = angleXProperty.get() % 360;
        double angleY = angleYProperty.get() % 360;
        angleX = angleX < 0 ? angleX + 360 : angleX;
        angleY = angleY < 0 ? angleY + 360 : angleY;
        axisCube.topBottomToggle(angleX < 180);
        axisCube.frontBackToggle(90 <= angleY && angleY < 270);
        axisCube.rightLeftToggle(180 <= angleY);

        signatures.updateYAngle(angleY);
        signatures.updateXAngle(angleX);
        signatures.rotateNodes(0d, Math.toRadians(angleX), Math.toRadians(angleY));
    }

    private void defineInitialPosition(MouseEvent event) {
        navigate.setAnchorX(event.getSceneX());
        navigate.setAnchorY(event.getSceneY());
        navigate.setTranslateAnchorY(event.getSceneY());
        navigate.setAnchorAngleX(angleXProperty.get());
        navigate.setAnchorAngleY(angleYProperty.get());
    }

    /**
     * Data x goes to scene X, data y to scene Z and data z to scene Y, so the chart's value axis
     * is vertical.
     */
    private void placePoints(ChartData chartData, double[] rangeZ) {
        Supplier<Shape3D> generator = getPointGenerator(chartData);
        // Colors come from rangeZ, this series' own z range, while heights use the combined range,
        // so each series spans its full gradient.
        DoubleFunction<Material> materialGenerator = getMaterialGenerator(chartData, rangeZ);

        List<Shape3D> points = new ArrayList<>();
        List<double[]> prepared = prepareData(chartData.getData());
        for (double[] p : prepared) {
            Shape3D point = generator.get();
            point.setTranslateX(convertX(p[0]));
            point.setTranslateZ(convertZ(p[1]));
            point.setTranslateY(convertY(p[2]));
            point.setMaterial(materialGenerator.apply(p[2]));
            points.add(point);
        }
        chartDataGroup.getChildren().addAll(points);
        if (chartData.isShowGrid()) {
            // The grid is a second black shape at each point drawn in LINE mode over the filled
            // one.
            for (Shape3D p : points) {
                Shape3D grid = generator.get();
                grid.setTranslateX(p.getTranslateX());
                grid.setTranslateZ(p.getTranslateZ());
                grid.setTranslateY(p.getTranslateY());
                grid.setMaterial(new PhongMaterial(Color.BLACK));
                grid.setDrawMode(DrawMode.LINE);
                chartDataGroup.getChildren().add(grid);
            }
        }
    }

    private Supplier<Shape3D> getPointGenerator(ChartData chartData) {
        switch (chartData.getPointsMode()) {
            case CUBE:
                // For cubes the radius is used as the full edge length, while spheres use it as a
                // radius.
                return () -> new Box(chartData.getRadius(), chartData.getRadius(), chartData.getRadius());
            default:
                return () -> new Sphere(chartData.getRadius());
        }

    }

    private DoubleFunction<Material> getMaterialGenerator(ChartData chartData, double[] rangeZ) {
        switch (chartData.getColorMode()) {
            case GRADIENT:
                // Falls back to the rainbow gradient when the series has none.
                List<Color> grad = chartData.getGradient() == null ? ChartHelper3D.createRainbowGradient() : chartData.getGradient();
                return z -> new PhongMaterial(grad.get(ChartHelper3D.getColorIndex(grad, z, rangeZ[0], rangeZ[1])));
            default:
                return z -> new PhongMaterial(chartData.getColor());
        }

    }

    /**
     * Triangulates the points on their x and y values, then lifts each vertex to its converted z,
     * so the surface is a height field over the x-y plane.
     */
    private void placeSurface(ChartData chartData, double[] rangeZ) {
        List<Color> gradient = chartData.getGradient() == null ? ChartHelper3D.createRainbowGradient() : chartData.getGradient();
        TriangleMesh mesh = new TriangleMesh();
        Map<String, Map.Entry<Integer, Double>> pointMap = new HashMap<>();
        List<Point> points = new ArrayList<>();
        List<double[]> prepared = prepareData(chartData.getData());
        for (int i = 0; i < prepared.size(); i++) {
            double[] p = prepared.get(i);
            Point point = new Point(p[0], p[1]);
            points.add(point);
            // Maps each point's id to its mesh index and its z; if two points share an id the
            // later one wins.
            pointMap.put(point.getId(), new AbstractMap.SimpleEntry<>(i, p[2]));
            mesh.getPoints().addAll(
                    (float) convertX(p[0]),
                    (float) convertY(p[2]),
                    (float) convertZ(p[1])
            );
        }
        List<Float> coordsU = getTexCoordsU(gradient);
        // One texture coordinate per gradient color, so a color index picked for a vertex is also
        // its texture coordinate index.
        float[] texCoords = new float[coordsU.size() * 2];
        for (int i = 0; i < coordsU.size() * 2; i += 2) {
            texCoords[i] = coordsU.get(i / 2);
            texCoords[i + 1] = 0.5f;
        }
        mesh.getTexCoords().addAll(texCoords);

        Voronoi voronoi = new Voronoi(points);
        List<Triangle> triangles = voronoi.triangulate();
        // each face vertex is a point index followed by the texture coordinate index of its color
        for (Triangle triangle : triangles)
            for (Point point : triangle.getPoints())
                mesh.getFaces().addAll(
                        pointMap.get(point.getId()).getKey(),
                        ChartHelper3D.getColorIndex(gradient, pointMap.get(point.getId()).getValue(), rangeZ[0], rangeZ[1])
                );

        MeshView meshView = new MeshView(mesh);
        meshView.setMaterial(createSurfaceMaterial(chartData, gradient));
        meshView.setDrawMode(chartData.getDrawMode());
        meshView.setCullFace(CullFace.NONE);
        meshView.setDepthTest(DepthTest.ENABLE);
        chartDataGroup.getChildren().add(meshView);
        if (chartData.isShowGrid()) {
            // The grid reuses the same mesh, drawn as black lines on top of the filled surface.
            MeshView grid = new MeshView(mesh);
            grid.setMaterial(new PhongMaterial(Color.BLACK));
            grid.setCullFace(CullFace.NONE);
            grid.setDepthTest(DepthTest.ENABLE);
            grid.setDrawMode(DrawMode.LINE);
            chartDataGroup.getChildren().add(grid);
        }
    }

    private PhongMaterial createSurfaceMaterial(ChartData chartData, List<Color> gradient) {
        switch (chartData.getColorMode()) {
            case GRADIENT:
                PhongMaterial material = new PhongMaterial();
                // In GRADIENT mode the face texture indices pick colors from this map; in other
                // modes the flat color ignores them.
                material.setDiffuseMap(ChartHelper3D.createDiffusiveMap(gradient));
                return material;
            default:
                return new PhongMaterial(chartData.getColor());
        }
    }

    /**
     * Places each color at the center of its band along u, e.g. 4 colors give step 0.25 and u
     * values 0.125, 0.375, 0.625 and 0.875.
     */
    private List<Float> getTexCoordsU(List<Color> gradient) {
        List<Float> list = new ArrayList<>();
        float step = 1f / gradient.size();
        for (int i = 0; i < gradient.size(); i++)
            list.add(i * step + step / 2);
        return list;
    }

    /**
     * Builds new arrays rather than changing the caller's data, applying each axis's wrap to its
     * coordinate.
     */
    private List<double[]> prepareData(List<double[]> data) {
        DoubleUnaryOperator wrapperX = getWrapper(settings.getAxisSettingsX());
        DoubleUnaryOperator wrapperY = getWrapper(settings.getAxisSettingsY());
        DoubleUnaryOperator wrapperZ = getWrapper(settings.getAxisSettingsZ());
        List<double[]> ans = new ArrayList<>();
        for (double[] p : data) {
            ans.add(new double[]{
                    wrapperX.applyAsDouble(p[0]),
                    wrapperY.applyAsDouble(p[1]),
                    wrapperZ.applyAsDouble(p[2])
            });
        }
        return ans;
    }

    /**
     * An axis without settings passes values through unchanged.
     */
    private <T> DoubleUnaryOperator getWrapper(AxisSettings<T> axis) {
        if (axis == null)
            return v -> v;
        return axis::wrap;
    }

    public Image dumpPlot() {
        // A null image lets JavaFX allocate a new image sized to this pane.
        return snapshot(new SnapshotParameters(), null);
    }

    private double convertX(double x) {
        // Uses the combined range from the latest draw, so calling this before draw or with no
        // data uses unset or infinite bounds.
        return ChartHelper3D.convert(x, navigate.getMinX(), navigate.getMaxX(), size);
    }

    // chart Z is drawn along the scene Y axis, which points down
    private double convertY(double z) {
        return -ChartHelper3D.convert(z, navigate.getMinZ(), navigate.getMaxZ(), size);
    }

    /**
     * Named for the scene axis it fills: data y is placed along scene Z, the chart's depth.
     */
    private double convertZ(double y) {
        return ChartHelper3D.convert(y, navigate.getMinY(), navigate.getMaxY(), size);
    }

    /**
     * These boxes exist only after build has created the signatures.
     */
    public HBox getHBoxX() {
        return signatures.gethBoxX();
    }

    public HBox getHBoxY() {
        return signatures.gethBoxY();
    }

    public HBox getHBoxZ() {
        return signatures.gethBoxZ();
    }

    /**
     * Returns this for chaining; a new settings object is only read by a later build.
     */
    public Chart3D<X, Y, Z> setSettings(ChartSettings<X, Y, Z> settings) {
        this.settings = settings;
        return this;
    }

    public Chart3D<X, Y, Z> setData(List<ChartData> data) {
        this.data = data;
        return this;
    }
}
