package org.teldetia.view.component;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

import org.teldetia.annotations.Column;
import org.teldetia.model.common.ColumnPositionRow;
import org.teldetia.units.Group;
import org.teldetia.units.Unit;
import org.teldetia.utils.BackgroundTask;
import org.teldetia.utils.FileHelper;
import org.teldetia.view.common.SimpleModule;
import org.teldetia.view.common.TableModule;
import org.teldetia.view.items.ColumnSelectorView;

/**
 * @param <T> Тип, описывающий строку таблицы
 * Базовый класс, описывающий вид таблицы.<br/>
 * Аннотации к полям можно найти в классе {@link Column}.
 */
public abstract class TableView<T> extends SimpleModule {

    /**
     * Основной элемент приложения
     */
    @FXML protected SplitPane splitPane;
    /**
     * Таблица значений
     */
    @FXML protected TableModule<T> table;

    /**
     * Панель перетаскивания расположения колонок
     */
    protected VBox columnSelector = new VBox();
    /**
     * Тип описывающий строку таблицы
     */
    protected Class<T> tableClass;
    /**
     * Ассоциативная коллекция пар имени колонки и ссылки на нее
     */
    protected Map<TableColumn<T, String>, String> columnNameMap;
    /**
     * Ассоциативная коллекция пар ссылки на колонку и группы единиц измерения
     */
    protected Map<TableColumn<T, String>, Group<?>> unitMap;
    /**
     * Свойство, описывающее изменения таблицы и колонок (логическая переменная)
     */
    private BooleanProperty columnsChange;

    /**
     * Конструктор с использованием стандартного представления таблицы
     * @param tableClass тип таблицы
     * @param bundle набор ресурсов локалицации
     */
    public TableView(Class<T> tableClass, ResourceBundle bundle) {
        // init uses table and splitPane, so they must be set by the superclass constructor before
        // this point.
        super("/fxml/view/common/TableModule.fxml", bundle);
        this.tableClass = tableClass;
        // loadData runs before init, so subclass data exists when initColumns builds the columns.
        // Because both are overrides called from a constructor, subclass field initializers have
        // not run yet.
        loadData();
        init();
    }

    /**
     * Конструктор с явным указанием пути отображения таблицы
     * @param tableClass тип таблицы
     * @param path путь представления таблицы
     * @param bundle набор ресурсов локалицации
     */
    public TableView(Class<T> tableClass, String path, ResourceBundle bundle) {
        super(path, bundle);
        this.tableClass = tableClass;
        loadData();
        init();
    }

    /**
     * Отрисовка панели позиционирования колонок
     */
    public void setColumnRedactorVisible() {
        ScrollPane scrollPane = new ScrollPane(columnSelector);
        scrollPane.setMinWidth(0);
        splitPane.getItems().add(scrollPane);
        // Divider position 1 starts the selector fully collapsed at the right. A minimum width of
        // 0 lets it shrink that far.
        splitPane.setDividerPosition(0, 1);
    }

    /**
     * Базовые действия по созданию таблицы
     */
    protected void init() {
        // The maps must exist before initColumns, because createColumn fills them.
        columnNameMap = new HashMap<>();
        unitMap = new HashMap<>();
        columnsChange = new SimpleBooleanProperty();
        initTableEscPress();
        initColumns();
        // This step must follow initColumns: layout restoring needs columnNameMap, and the
        // listeners are added only after restoring, so loading a saved layout does not write it
        // back.
        initColumnsChangeProperties();
        // initUnits needs unitMap, and renameView must come after it so headers show the current
        // unit.
        initUnits();
        renameView();
    }


    /**
     * Сброс выделения при нажатии на Esc
     */
    private void initTableEscPress() {
        table.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (event.getCode() == KeyCode.ESCAPE) table.getSelectionModel().clearSelection();
        });
    }

    /**
     * Инициализация свойств, отслеживающих изменение колонок
     */
    private void initColumnsChangeProperties() {
        replaceColumns();
        // Every change rewrites the whole layout as one JSON line to getTempFile in the
        // background. During a width drag this fires on each width step.
        this.columnsChangeProperty().addListener(observable ->
                BackgroundTask.DBTask(getScene(),
                        () -> FileHelper.writeStringFile(Collections.singletonList(new Gson().toJson(getColumnsPositionMap())),
                                getTempFile())));
        initColumnListeners(table.getColumns());
    }

    /**
     * Инициализация событий, отслеживающих изменения свойств колонки
     * @param columns список колонок, рекурсивно обходящий все имеющиеся дочерние узлы
     */
    private void initColumnListeners(ObservableList<TableColumn<T,?>> columns) {
        // The boolean's value carries no meaning. Toggling it reads and flips the value, so each
        // change notifies the persistence listener.
        columns.addListener((ListChangeListener<TableColumn<T,?>>) c -> columnsChange.setValue(!columnsChange.getValue()));
        columns.forEach(column -> {
            column.visibleProperty().addListener(observable -> columnsChange.setValue(!columnsChange.getValue()));
            column.widthProperty().addListener(observable -> columnsChange.setValue(!columnsChange.getValue()));
            // Only columns present now get listeners. Children added later are not watched.
            if (column.getColumns() != null && column.getColumns().size() > 0) initColumnListeners(column.getColumns());
        });
    }

    /**
     * Инициализация контекстного меню и возможности переключения между различными
     * единицами измерения для матрицы значений
     */
    private void initUnits() {
        for(Map.Entry<TableColumn<T, String>, Group<?>> entry : unitMap.entrySet()) {
            ContextMenu contextMenu = new ContextMenu();
            // There is one menu item per unit. This replaces any context menu the column already
            // had.
            for(Unit<?> unit : entry.getValue().getUnitList()) {
                MenuItem menuItem = new MenuItem(unit.getName());
                menuItem.setOnAction(event -> reloadColumnValues(entry.getKey(), unit));
                contextMenu.getItems().add(menuItem);
            }
            entry.getKey().setContextMenu(contextMenu);
        }
    }

    /**
     * Создание колонки
     * @param value ключ колонки, значение
     * @param valueFactory фабрика получения значения ячейки
     * @param cellFactory фабрика формирования ячейки
     * @param commitEndAction событие, при котором завершается режим редактирования ячейки
     * @return новая колонка
     */
    protected TableColumn<T, String> createColumn(String value, ValueFactory<T> valueFactory, Callback<TableColumn<T, String>, TableCell<T, String>> cellFactory, CommitEndAction<T> commitEndAction) {
        TableColumn<T, String> column = new TableColumn<>();
        // The binding has no dependencies, so a unit change shows only after table.refresh
        // rebuilds the cells.
        column.setCellValueFactory(param -> Bindings.createStringBinding(() -> valueFactory.callback(param)));
        if (cellFactory != null) column.setCellFactory(cellFactory);
        if (commitEndAction != null) column.setOnEditCommit(commitEndAction::commit);
        createUnit(column, value);
        column.setPrefWidth(75);
        // value is both the field name in tableClass (for units, names, tooltips) and the key of
        // the saved layout. It must be unique, because replaceColumns inverts this map and a
        // duplicate makes toMap throw.
        columnNameMap.put(column, value);
        return column;
    }

    /**
     * Создание группы единиц измерения
     * @param column колонка
     * @param name имя колонки
     */
    private void createUnit(TableColumn<T, String> column, String name) {
        try {
            // A name that is not a declared field is printed as an error, and the column gets no
            // units.
            org.teldetia.annotations.Unit type = tableClass.getDeclaredField(name).getAnnotation(org.teldetia.annotations.Unit.class);
            if (type != null && !type.group().equals(org.teldetia.annotations.Unit.NONE)) {
                // group is a fully qualified class name with a no-argument constructor. systemUnit
                // and defaultUnit name public no-argument methods on that group returning a Unit.
                Group group = (Group) Class.forName(type.group()).newInstance();
                if (!type.systemUnit().equals(org.teldetia.annotations.Unit.NONE))
                    group.setSystemUnit((Unit) group.getClass().getMethod(type.systemUnit()).invoke(group));
                if (!type.defaultUnit().equals(org.teldetia.annotations.Unit.NONE)) 
                    group.setCurrentUnit((Unit) group.getClass().getMethod(type.defaultUnit()).invoke(group));
                unitMap.put(column, group);
            } 
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Обновдние данных в соответствии с выбранной единицей измерения
     * @param column колонка
     * @param newValue единица измерения
     */
    private void reloadColumnValues(TableColumn<T, String> column, Unit newValue) {
        unitMap.get(column).setCurrentUnit(newValue);
        renameView();
        table.refresh();
    }

    /**
     * Восстановление позиций колонок из локального файла и заполнение панели позиционирования колонок
     */
    @SuppressWarnings("unchecked")
    private void replaceColumns() {
        try {
            columnSelector.getChildren().clear();
            // The first file line holds a JSON map of column key to position row. Any failure,
            // such as no file or an unknown key, stops restoring silently, and rows already
            // applied remain.
            Map<String, ColumnPositionRow> dataMap = new Gson().fromJson(FileHelper.loadStringFile(getTempFile()).get(0), new TypeToken<Map<String, ColumnPositionRow>>() {}.getType());
            Map<String, TableColumn<T, String>> columnMap = columnNameMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey));
            // Sorting by parent and then position inserts siblings in ascending index order. For
            // example, 0, 1, 2 each land at their saved slot.
            dataMap.values().stream().sorted(Comparator.comparing(ColumnPositionRow::getParent).thenComparing(ColumnPositionRow::getPosition)).forEach(col -> {
                TableColumn<T, String> tableColumn = columnMap.get(col.getName());
                // The parent is taken from the current column tree, not from the saved row, so a
                // column is only reordered within its present parent.
                TableColumn<T, String> parent = (TableColumn<T, String>) tableColumn.getParentColumn();
                if (parent == null) {
                    table.getColumns().remove(columnMap.get(col.getName()));
                    // The column is removed before the insert so the saved index refers to the
                    // list without it. An index past the end throws and ends restoring.
                    table.getColumns().add(col.getPosition(), columnMap.get(col.getName()));
                } else {
                    parent.getColumns().remove(columnMap.get(col.getName()));
                    parent.getColumns().add(col.getPosition(), columnMap.get(col.getName()));
                }
                columnMap.get(col.getName()).setVisible(col.isEnable());
                columnMap.get(col.getName()).setPrefWidth(col.getSize());
                // Selector rows are created in the restored order, and only for saved columns.
                columnSelector.getChildren().add(new ColumnSelectorView(col.isEnable(), getNameByKey(col.getName()), columnMap.get(col.getName())));
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Переименование колонок
     */
    protected void renameView() {
        for(Map.Entry<TableColumn<T, String>, String> entry : columnNameMap.entrySet()) {
            // The header is a Label graphic, not the column text. The copy menu and tooltips read
            // this Label.
            entry.getKey().setGraphic(new Label(createColumnName(entry)));
            setTooltip(entry);
        }
    }

    /**
     * Создание имени колонки
     * @param entry ссылка на колонку
     * @return имя для отображения
     */
    private String createColumnName(Map.Entry<TableColumn<T, String>, String> entry) {
        Group<?> group = unitMap.get(entry.getKey());
        String name = getNameByKey(entry.getValue());
        if (group != null) return name + ", " + group.getCurrentUnit().getName();
        else return name;
    }

    /**
     * Получение имени колонки по его ключу. При отсутствии поля возвращает ключ,
     * при отсутствии локализации возвращает имя из аннотации {@link Column}.
     * @param key ключ локализации текста
     * @return наименование колонки
     */
    private String getNameByKey(String key) {
        String ans = key;
        try {
            // Every field used as a column key must carry @Column. Only a missing field falls back
            // to the key.
            ans = tableClass.getDeclaredField(key).getAnnotation(Column.class).name();
            try {
                ans = bundle.getString(ans);
            } catch (Exception ignored) {}
        } catch (NoSuchFieldException ignored) { }
        return ans;
    }

    /**
     * Создание всплывающей подсказки для колонки
     * @param entry ссылка на колонку
     */
    private void setTooltip(Map.Entry<TableColumn<T, String>, String> entry) {
        try {
            Column annotation = tableClass.getDeclaredField(entry.getValue()).getAnnotation(Column.class);
            if (!annotation.tooltip().equals(Column.NONE)) {
                String tooltipText = annotation.tooltip();
                // A missing localization leaves the raw tooltip key as text.
                try { tooltipText = bundle.getString(tooltipText); } catch (Exception ignored) {}
                ((Label) entry.getKey().getGraphic()).setTooltip(new Tooltip(tooltipText));
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Получение ассоциативной коллекции данных позиционирования
     * @return набор данных, сопоставляющий имя колонки и строку позиционирования
     */
    protected Map<String, ColumnPositionRow> getColumnsPositionMap() {
        Map<String, ColumnPositionRow> ans = new HashMap<>();
        columnNameMap.forEach((key, value) -> {
            // The search starts at the table root, which is recorded as "root". A column no longer
            // in the tree is not saved.
            ColumnPositionRow row = getColumnInfo(table.getColumns(), key, value, "root");
            if (row != null) ans.put(value, row);
        });
        return ans;
    }

    /**
     * Рекурсивное формирование описания позиционирования колонок
     * @param columns список колонок, рекурсивно обходящий все имеющиеся дочерние узлы
     * @param column формируемая колонка
     * @param name имя колонки
     * @param parent имя колонки-родителя
     * @return описание позиционирования колонки
     */
    private ColumnPositionRow getColumnInfo(List<TableColumn<T, ?>> columns, TableColumn<T, ?> column, String name, String parent) {
        for (TableColumn<T, ?> c : columns) {
            // Position is the index among siblings. The actual width is stored and later restored
            // as prefWidth.
            if (column.equals(c)) return new ColumnPositionRow(name, parent, columns.indexOf(c), column.getWidth(), c.isVisible());
            if (c.getColumns() != null && c.getColumns().size() > 0) {
                // A nested column's parent is recorded by the parent's header text.
                ColumnPositionRow row = getColumnInfo(c.getColumns(), column, name, c.getText());
                if (row != null) return row;
            }
        }
        return null;
    }

    /**
     * АБСТРАКТНЫЕ МЕТОДЫ ДЛЯ РЕАЛИЗАЦИИ
     * * * * * * * * * * * * * * */

    /**
     * Подготавливает список данных для заполнения таблицы
     */
    protected void loadData() {}
    /**
     * Инициализация и наполнение таблицы полями
     */
    protected abstract void initColumns();
    /**
     * Получение локального файла хранения текущего позиционирования полей
     * (сортировка, ширина, видимость и т.п.)
     * @return файл локального хранения
     */
    protected abstract File getTempFile();

    /**
     * Получение таблицы представления
     * @return готовая для заполнения таблица
     */
    public TableModule<T> getTable() {
        return table;
    }
    /**
     * Свойство, описывающее изменения таблицы и колонок (логическая переменная)
     * @return свойство, описывающее изменения таблицы и колонок (логическая переменная)
     */
    public BooleanProperty columnsChangeProperty() {
        return columnsChange;
    }

    /**
     * Функция, обеспечивающая получение значения ячейки
     * @param <T> тип, описывающий строку таблицы
     */
    protected interface ValueFactory<T> {
        String callback(TableColumn.CellDataFeatures<T, String> param);
    }

    /**
     * Функция, обеспечивающая обработку завершения редактирования ячейки таблицы
     * @param <T> тип, описывающий строку таблицы
     */
    protected interface CommitEndAction<T> {
        void commit(TableColumn.CellEditEvent<T, String> event);
    }
}
