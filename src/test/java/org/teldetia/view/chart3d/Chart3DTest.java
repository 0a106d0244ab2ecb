/*
 * Builds a Chart3D on the FX thread, shows it in a 600×600 stage and checks the nodes it creates
 * by reaching into its scene graph through fixed child indices. The SubScene root holds the axis
 * cube at index 1, the data group at 2 and the axis signatures at 3. Points, surfaces, tick
 * numbers, titles and unit menus are read back from those nodes. Mouse and scroll events are fired
 * straight at the chart, and their effects are asserted on the next line, so the tests rely on the
 * chart's handlers running synchronously within Event.fireEvent. Every stage opened by show is
 * recorded so that close can shut it after each test.
 */
package org.teldetia.view.chart3d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.geometry.Point3D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SubScene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.paint.PhongMaterial;
import javafx.scene.shape.Box;
import javafx.scene.shape.DrawMode;
import javafx.scene.shape.MeshView;
import javafx.scene.shape.Sphere;
import javafx.scene.shape.TriangleMesh;
import javafx.scene.text.Text;
import javafx.scene.transform.Rotate;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.teldetia.FxThread;
import org.teldetia.helper.ChartHelper3D;
import org.teldetia.impl.simple.Pressure;
import org.teldetia.impl.simple.Time;
import org.teldetia.model.chart3d.ChartData;
import org.teldetia.model.chart3d.enums.ColorMode;
import org.teldetia.model.chart3d.enums.PlotMode;
import org.teldetia.model.chart3d.enums.PointsMode;
import org.teldetia.model.chart3d.settings.AxisSettings;
import org.teldetia.model.chart3d.settings.ChartSettings;
import org.teldetia.view.chart3d.cube.AxisCube;
import org.teldetia.view.chart3d.cube.Signatures;

class Chart3DTest {

    private final List<Stage> stages = new ArrayList<>();

    @AfterEach
    void close() {
        // Stages may only be closed on the FX thread, so the closing is posted there.
        FxThread.run(() -> stages.forEach(Stage::close));
    }

    /**
     * X is time with hours as both the system and the current unit, and Z is pressure with three
     * ticks; build() runs after the settings and data are set, and the chart is placed into a
     * shown scene before it is returned to the caller.
     */
    private Chart3D<Time, Time, Pressure> show(List<ChartData> data) {
        return FxThread.call(() -> {
            Chart3D<Time, Time, Pressure> chart = new Chart3D<Time, Time, Pressure>()
                    .setSettings(new ChartSettings<Time, Time, Pressure>()
                            .setAxisSettingsX(new AxisSettings<Time>("time").setSystemUnit(Time.hr()).setCurrentUnit(Time.hr()))
                            .setAxisSettingsZ(new AxisSettings<Pressure>("pressure").setTicks(3)))
                    .setData(data)
                    .build();
            Stage stage = new Stage();
            stage.setScene(new Scene(new StackPane(chart), 600, 600));
            stage.show();
            stages.add(stage);
            return chart;
        });
    }

    private static Group root(Chart3D<?, ?, ?> chart) {
        // Assumes the chart's first child is a SubScene whose root is a Group; the helpers below
        // index into that root.
        return (Group) ((SubScene) chart.getChildren().get(0)).getRoot();
    }

    private static Group dataGroup(Chart3D<?, ?, ?> chart) {
        return (Group) root(chart).getChildren().get(2);
    }

    private static Signatures signatures(Chart3D<?, ?, ?> chart) {
        return (Signatures) root(chart).getChildren().get(3);
    }

    /**
     * Each axis has its own Group of Text nodes inside Signatures; the tests read axis 0 for X and
     * axis 2 for Z.
     */
    private static List<String> numbers(Chart3D<?, ?, ?> chart, int axis) {
        return ((Group) signatures(chart).getChildren().get(axis)).getChildren().stream()
                .map(n -> ((Text) n).getText()).collect(Collectors.toList());
    }

    /**
     * Gives n×n points in row-major order, so point k is (k / n, k % n); z = sin(i)·cos(j). For n
     * = 4 this spans about -0.900 at (2, 3) to 0.909 at (2, 0).
     */
    private static List<double[]> grid(int n) {
        List<double[]> ans = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                ans.add(new double[]{i, j, Math.sin(i) * Math.cos(j)});
            }
        }
        return ans;
    }

    @Test
    void pointsAreSpheresOrCubesColouredByZOrConstantWithAGrid() {
        // X runs 0..10 and maps onto scene -200..200, so x = 0 lands at -200 and x = 5 at 0; the
        // point at x = 5 has the largest z (10).
        List<double[]> points = List.of(new double[]{0, 0, 0}, new double[]{5, 1, 10}, new double[]{10, 2, 5});
        Chart3D<Time, Time, Pressure> chart = show(List.of(
                new ChartData(points).setColorMode(ColorMode.GRADIENT).setRadius(7),
                new ChartData(List.of(new double[]{2, 2, 2})).setPointsMode(PointsMode.CUBE).setColor(Color.GREEN)
                        .setRadius(9).setShowGrid(false)));
        FxThread.run(() -> {
            List<Node> nodes = dataGroup(chart).getChildren();
            // Filled spheres are the data points; the three line-mode spheres counted next match
            // the first series, while the second series turns its grid off.
            List<Sphere> filled = nodes.stream().filter(n -> n instanceof Sphere && ((Sphere) n).getDrawMode() == DrawMode.FILL)
                    .map(n -> (Sphere) n).collect(Collectors.toList());
            assertEquals(3, filled.size());
            assertEquals(3, nodes.stream().filter(n -> n instanceof Sphere && ((Sphere) n).getDrawMode() == DrawMode.LINE).count());
            // Exact == comparisons work only because the mapping puts these points exactly on -200
            // and 0.
            Sphere low = filled.stream().filter(s -> s.getTranslateX() == -200).findFirst().orElseThrow();
            Sphere high = filled.stream().filter(s -> s.getTranslateX() == 0).findFirst().orElseThrow();
            assertEquals(7, low.getRadius());
            // data Z is up: scene y from 200 (min) to -200 (max); colours from the rainbow's ends
            assertEquals(200, low.getTranslateY());
            assertEquals(-200, high.getTranslateY());
            // The GRADIENT colour mode gives the minimum z pure blue and the maximum z pure red.
            assertEquals(Color.rgb(0, 0, 255), ((PhongMaterial) low.getMaterial()).getDiffuseColor());
            assertEquals(Color.rgb(255, 0, 0), ((PhongMaterial) high.getMaterial()).getDiffuseColor());

            // In CUBE points mode the point becomes a Box whose width equals the series radius
            // (9).
            Box box = nodes.stream().filter(n -> n instanceof Box).map(n -> (Box) n).findFirst().orElseThrow();
            assertEquals(9, box.getWidth());
            assertEquals(Color.GREEN, ((PhongMaterial) box.getMaterial()).getDiffuseColor());
            assertEquals(1, nodes.stream().filter(n -> n instanceof Box).count());

            // The snapshot has the 600-pixel width of the scene.
            Image image = chart.dumpPlot();
            assertEquals(600, image.getWidth());
        });
    }

    @Test
    void surfaceIsATriangulatedMeshTexturedByZWithItsGrid() {
        Chart3D<Time, Time, Pressure> chart = show(List.of(
                new ChartData(grid(5)).setPlotMode(PlotMode.SURFACE).setColorMode(ColorMode.GRADIENT).setDrawMode(DrawMode.FILL),
                new ChartData(grid(3)).setPlotMode(PlotMode.SURFACE).setColor(Color.GREEN).setShowGrid(false)
                        .setDrawMode(DrawMode.LINE)));
        FxThread.run(() -> {
            List<MeshView> meshes = dataGroup(chart).getChildren().stream().map(n -> (MeshView) n).collect(Collectors.toList());
            // The three meshes are the filled 5×5 surface, its line-mode grid and the green 3×3
            // series.
            assertEquals(3, meshes.size());
            // A TriangleMesh stores three floats per point, so 75 identifies the 25-point grid and
            // 27 the 9-point one.
            MeshView surface = meshes.stream().filter(m -> ((TriangleMesh) m.getMesh()).getPoints().size() == 75
                    && m.getDrawMode() == DrawMode.FILL).findFirst().orElseThrow();
            TriangleMesh mesh = (TriangleMesh) surface.getMesh();
            // 4 × 4 squares of two triangles, each face vertex a point index and a texture index
            assertEquals(32 * 6, mesh.getFaces().size());
            assertEquals(72 * 2, mesh.getTexCoords().size());
            assertNotNull(((PhongMaterial) surface.getMaterial()).getDiffuseMap());
            // Face entries alternate between a point index and a texture index, so entry 0 is the
            // first vertex's point and entry 1 its texture. The point index is used to read the
            // same z from a fresh grid(5), and that z's rainbow index must match the texture
            // within 1.
            int texture = mesh.getFaces().get(1);
            int point = mesh.getFaces().get(0);
            double z = grid(5).get(point)[2];
            assertEquals(ChartHelper3D.getColorIndex(ChartHelper3D.createRainbowGradient(), z, -0.96, 0.96), texture, 1);
            // The grid reuses the very same mesh object in line mode rather than building a copy.
            assertTrue(meshes.stream().anyMatch(m -> m.getMesh() == mesh && m.getDrawMode() == DrawMode.LINE));

            MeshView green = meshes.stream().filter(m -> ((TriangleMesh) m.getMesh()).getPoints().size() == 27).findFirst().orElseThrow();
            assertEquals(DrawMode.LINE, green.getDrawMode());
            assertEquals(Color.GREEN, ((PhongMaterial) green.getMaterial()).getDiffuseColor());
        });
    }

    private static MouseEvent mouse(Chart3D<?, ?, ?> chart, javafx.event.EventType<MouseEvent> type, MouseButton button,
                                    double x, double y, int clicks) {
        // Scene and screen coordinates are equal, and the primary or middle "button down" flag is
        // set to match the button, so the drag handlers see a held button; the pick result is
        // null.
        return new MouseEvent(type, x, y, x, y, button, clicks, false, false, false, false,
                button == MouseButton.PRIMARY, button == MouseButton.MIDDLE, false, false, false, false, null);
    }

    /**
     * A single drag step from the centre (300, 300) delivers the whole offset to the handlers at
     * once.
     */
    private static void drag(Chart3D<?, ?, ?> chart, MouseButton button, double dx, double dy) {
        Event.fireEvent(chart, mouse(chart, MouseEvent.MOUSE_PRESSED, button, 300, 300, 1));
        Event.fireEvent(chart, mouse(chart, MouseEvent.MOUSE_DRAGGED, button, 300 + dx, 300 + dy, 1));
        Event.fireEvent(chart, mouse(chart, MouseEvent.MOUSE_RELEASED, button, 300 + dx, 300 + dy, 1));
    }

    @Test
    void axesShowNumbersAndTitlesOnTheNearEdgesFacingTheCameraWithUnitMenusAndNavigation() {
        Chart3D<Time, Time, Pressure> chart = show(List.of(new ChartData(grid(4))));
        FxThread.run(() -> {
            Signatures signatures = signatures(chart);
            // Eight X labels step 3/7 ≈ 0.429 from 0 to 3; the three Z ticks run from grid(4)'s
            // minimum -0.900 through the midpoint to its maximum 0.909.
            assertEquals(List.of("0", "0.429", "0.857", "1.286", "1.714", "2.143", "2.571", "3"), numbers(chart, 0));
            assertEquals(List.of("-0.9", "0.005", "0.909"), numbers(chart, 2));
            Text title = (Text) chart.getHBoxX().getChildren().get(0);
            // The title joins the axis name and the current unit.
            assertEquals("time ,hr", title.getText());

            // at the start (turned -45°) the back and right walls show: X labels lie at the front
            AxisCube cube = (AxisCube) root(chart).getChildren().get(1);
            assertEquals(200, cube.getChildren().get(1).getTranslateZ(), 1e-9);
            Node firstX = ((Group) signatures.getChildren().get(0)).getChildren().get(0);
            // The first X label sits in front of the cube (z < -200) and below its floor (y >
            // 200).
            assertTrue(firstX.getTranslateZ() < -200 && firstX.getTranslateY() > 200);
            assertFacesCamera(firstX);

            // a half turn shows the front wall, and the labels move to the back edge
            drag(chart, MouseButton.PRIMARY, -180, 0);
            assertEquals(-200, cube.getChildren().get(1).getTranslateZ(), 1e-9);
            assertTrue(firstX.getTranslateZ() > 200);
            assertFacesCamera(firstX);
            assertFacesCamera(title);

            // the tilt stops at 90°
            drag(chart, MouseButton.PRIMARY, 0, 500);
            // The first transform on the root is the tilt Rotate, and dragging 500 pixels down
            // stops it at 90°.
            Rotate tilt = (Rotate) root(chart).getTransforms().get(0);
            assertEquals(90, tilt.getAngle(), 1e-9);
            assertFacesCamera(firstX);

            drag(chart, MouseButton.MIDDLE, 40, 30);
            // A middle-button drag pans the root by exactly the pixel offset.
            assertEquals(40, root(chart).getTranslateX(), 1e-9);
            assertEquals(30, root(chart).getTranslateY(), 1e-9);
            // A vertical scroll delta of 40 moves the root 40 units away along Z.
            Event.fireEvent(chart, new javafx.scene.input.ScrollEvent(javafx.scene.input.ScrollEvent.SCROLL, 300, 300, 300, 300,
                    false, false, false, false, false, false, 0, 40, 0, 40,
                    javafx.scene.input.ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                    javafx.scene.input.ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
            assertEquals(-40, root(chart).getTranslateZ(), 1e-9);
            // A middle-button double press (click count 2) restores the start view: tilt 20° and
            // no translation.
            Event.fireEvent(chart, mouse(chart, MouseEvent.MOUSE_PRESSED, MouseButton.MIDDLE, 300, 300, 2));
            assertEquals(20, tilt.getAngle(), 1e-9);
            assertEquals(0, root(chart).getTranslateX(), 1e-9);
            assertEquals(0, root(chart).getTranslateZ(), 1e-9);

            // the title's menu lists the group's units; another unit redraws the numbers in it
            Event.fireEvent(title, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                    false, false, false, false, false, false, false, false, false, true, null));
            // The unit menu is found as the only showing ContextMenu among the open windows.
            ContextMenu menu = Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing())
                    .map(w -> (ContextMenu) w).findFirst().orElseThrow();
            assertEquals(List.of("s", "min", "hr", "day"), menu.getItems().stream().map(MenuItem::getText).collect(Collectors.toList()));
            // Choosing "min" relabels the axis: the last tick, 3 hr, becomes 180 min, while the
            // data point stays at scene X -200.
            menu.getItems().get(1).fire();
            menu.hide();
            assertEquals("time ,min", title.getText());
            assertEquals("180", numbers(chart, 0).get(7));
            assertEquals(-200, dataGroup(chart).getChildren().get(0).getTranslateX(), 1e-9);
        });
    }

    /**
     * Whatever the group's rotation, the label's text runs along the screen's X axis.
     */
    private static void assertFacesCamera(Node label) {
        // Local points are mapped into scene space: local X must map to exactly scene (1, 0, 0),
        // meaning the label is neither rotated nor scaled along X, and local Y must point straight
        // down the screen.
        Point3D origin = label.localToScene(Point3D.ZERO);
        Point3D right = label.localToScene(new Point3D(1, 0, 0)).subtract(origin);
        Point3D down = label.localToScene(new Point3D(0, 1, 0)).subtract(origin);
        assertEquals(1, right.getX(), 1e-9);
        assertEquals(0, right.getY(), 1e-9);
        assertEquals(0, right.getZ(), 1e-9);
        assertEquals(1, down.getY(), 1e-9);
    }
}
