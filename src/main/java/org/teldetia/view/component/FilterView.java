package org.teldetia.view.component;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.teldetia.annotations.Filter;
import org.teldetia.utils.InterfaceHelper;
import org.teldetia.utils.ResourceBundleView;
import org.teldetia.view.common.SimpleModule;
import org.teldetia.view.items.DateFilterView;

/**
 * @param <T> Тип, описывающий строку таблицы
 * Базовый класс, описывающий вид фильтра.<br/>
 * Аннотации к полям можно найти в классе {@link Filter}.
 */
public abstract class FilterView<T> extends SimpleModule {

    /**
     * Кнопка применения фильтров
     */
    private final Button applyBtn;
    /**
     * Тип, описывающий строку таблицы
     */
    private final Class<T> type;

    /**
     * Поля, помеченные как фильтры
     */
    private List<Field> fieldList;
    /**
     * Набор данных, описывающий список возможных значений полей
     */
    private Map<String , List<?>> dataMap;
    /**
     * Ассоциированный набор имени и контрола фильтра типа {@link ChoiceBox}
     */
    private Map<String , ChoiceBox<?>> choiceBoxMap;
    /**
     * Ассоциированный набор имени и контрола фильтра типа {@link DateFilterView}
     */
    private Map<String , DateFilterView> dateFilterMap;
    /**
     * Ассоциированный набор имени и контрола фильтра типа {@link TextField}
     */
    private Map<String , TextField> textFieldMap;

    /**
     * Конструктор панели фильтра
     * @param type тип, описывающий строку таблицы
     * @param bundle набор локализации
     */
    public FilterView(Class<T> type, ResourceBundle bundle) {
        // The order matters: type must be set before the init calls, and applyBtn must exist
        // before initView places it.
        super(bundle);
        this.type = type;
        applyBtn = new Button(ResourceBundleView.INSTANCE.getBundle().getString("BUTTON_OK"));
        initFieldList();
        // The data map is filled before initView because choice boxes read it when they are built.
        initDataMap();
        initView();
    }

    /**
     * Инициализация списка полей, помеченных аннотацией @Filter
     */
    private void initFieldList() {
        fieldList = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (field.isAnnotationPresent(Filter.class))
                fieldList.add(field);
        }
    }

    /**
     * Инициализация набора данных для заполнения контролов
     */
    private void initDataMap() {
        dataMap = new HashMap<>();
        for(Field field : fieldList) {
            Filter filter = field.getAnnotation(Filter.class);
            try {
                // "NONE" means no data source. Otherwise fill names a public no-argument static
                // method on type (invoked with a null target) that returns a List. Any failure is
                // printed and leaves the field without data.
                if (!filter.fill().equals(Filter.NONE)) {
                    dataMap.put(field.getName(), (List<?>) type.getMethod(filter.fill()).invoke(null));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Отрисовка вида фильтра
     */
    private void initView() {
        // Clearing the children and recreating the maps keeps a repeated build from duplicating
        // controls.
        getChildren().clear();
        dateFilterMap = new HashMap<>();
        choiceBoxMap = new HashMap<>();
        textFieldMap = new HashMap<>();

        VBox vBox = new VBox();
        vBox.setPrefWidth(200);
        vBox.setSpacing(5);
        vBox.setPadding(new Insets(10,10,10,10));
        InterfaceHelper.addToAnchorPane(this, vBox,0 ,0 ,0 ,0);

        // A dependent choice box looks up its parent in choiceBoxMap, so the parent field must be
        // handled before it in this iteration. Filter types other than CHOICE, DATE and TEXT are
        // skipped without notice.
        for(Field field : type.getDeclaredFields()) {
            if (!field.isAnnotationPresent(Filter.class))
                continue;
            Filter filter = field.getAnnotation(Filter.class);
            switch (filter.type()){
                case Filter.CHOICE:
                    addChoiceBoxFilter(vBox, field);
                    break;
                case Filter.DATE:
                    addDateFilter(vBox, field);
                    break;
                case Filter.TEXT:
                    addTextFieldFilter(vBox, field);
                    break;
            }
        }
        addApplyButton(vBox);
    }

    /**
     * Добавление фильтра, представленного {@link ChoiceBox}
     * @param vBox вертикальный контейнер, добавленный на форму
     * @param field поле, описывающее тип фильтра и метод заполнения его значениями
     */
    private void addChoiceBoxFilter(VBox vBox, Field field) {
        Label label = new Label(getNameByKey(field.getAnnotation(Filter.class).label()));
        vBox.getChildren().add(label);
        ChoiceBox<Object> choiceBox = new ChoiceBox<>();
        choiceBox.setPrefWidth(160);
        choiceBoxMap.put(field.getName(), choiceBox);
        vBox.getChildren().add(choiceBox);
        VBox.setMargin(choiceBox, new Insets(0, 0, 0, 20));
        // Index 0 is always the "all" entry. getState treats it as no filter for this field.
        choiceBox.getItems().add(ResourceBundleView.INSTANCE.getBundle().getString("BUTTON_ALL"));
        choiceBox.getSelectionModel().select(0);
        if (field.getAnnotation(Filter.class).dependence().equals(Filter.NONE)) {
            // A CHOICE filter without dependence needs a fill method whose list was loaded,
            // because addAll receives the dataMap entry directly.
            choiceBox.getItems().addAll(dataMap.get(field.getName()));
        } else {
            initDependenceChoiceBox(choiceBox, field);
        }
    }

    /**
     * Добавление фильтра, представленного {@link DateFilterView}
     * @param vBox вертикальный контейнер, добавленный на форму
     * @param field поле, описывающее тип фильтра и метод заполнения его значениями
     */
    private void addDateFilter(VBox vBox, Field field) {
        String nameKey = field.getAnnotation(Filter.class).label();
        // A "NONE" label passes null to the date control instead of a localized name.
        DateFilterView dateFilterView = new DateFilterView(nameKey.equals(Filter.NONE) ? null : getNameByKey(nameKey));
        vBox.getChildren().add(dateFilterView);
        dateFilterMap.put(field.getName(), dateFilterView);
    }

    /**
     * Добавление фильтра, представленного {@link TextField}
     * @param vBox вертикальный контейнер, добавленный на форму
     * @param field поле, описывающее тип фильтра и метод заполнения его значениями
     */
    private void addTextFieldFilter(VBox vBox, Field field) {
        Label label = new Label(getNameByKey(field.getAnnotation(Filter.class).label()));
        vBox.getChildren().add(label);
        TextField textField = new TextField();
        textFieldMap.put(field.getName(), textField);
        textField.setPrefWidth(160);
        vBox.getChildren().add(textField);
        VBox.setMargin(textField, new Insets(0, 0, 0, 20));
    }

    /**
     * Добавление кнопки применения фильтра
     * @param vBox вертикальный контейнер, добавленный на форму
     */
    private void addApplyButton(VBox vBox) {
        HBox hBox = new HBox();
        // The empty pane grows to take the free width, pushing the button to the right edge.
        Pane pane = new Pane();
        hBox.getChildren().addAll(pane, applyBtn);
        HBox.setHgrow(pane, Priority.ALWAYS);
        VBox.setMargin(hBox, new Insets(5, 0, 0, 0));
        vBox.getChildren().add(hBox);
    }

    /**
     * Добавление контрола с зависимым списком
     * @param choiceBox контрол
     * @param field поле, описывающее тип фильтра и метод  заполнения его значениями
     */
    private void initDependenceChoiceBox(ChoiceBox<Object> choiceBox, Field field) {
        Filter filter = field.getAnnotation(Filter.class);
        // The dependent box stays disabled until the parent selects a real item rather than "all".
        choiceBox.setDisable(true);
        // dependence names the parent field, and that field's choice box must already be
        // registered.
        ChoiceBox<?> parentChoiceBox = choiceBoxMap.get(filter.dependence());
        parentChoiceBox.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> {
            choiceBox.getItems().clear();
            List<Object> toFilter = new ArrayList<>();
            toFilter.add(ResourceBundleView.INSTANCE.getBundle().getString("BUTTON_ALL"));
            // Index 0 ("all") or -1 (cleared) disables the child and leaves only "all" in it.
            if (newValue.intValue() <= 0) choiceBox.setDisable(true);
            else {
                choiceBox.setDisable(false);
                for(Object object : dataMap.get(field.getName())) {
                    try {
                        // Each child item must declare a field with the same name as the parent
                        // filter field. Its value is compared by equals with the selected parent
                        // item. For example, parent index 2 is compared with parent items.get(2).
                        Field parentField = object.getClass().getDeclaredField(filter.dependence());
                        parentField.setAccessible(true);
                        if (parentField.get(object).equals(parentChoiceBox.getItems().get(newValue.intValue())))
                            toFilter.add(object);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            choiceBox.getItems().addAll(toFilter);
            // Reselecting "all" also notifies any box that depends on this one, so chains reset in
            // cascade.
            choiceBox.getSelectionModel().select(0);
        });
    }

    /**
     * Получение данных от контролов
     * @return ассоциированный набор наименования поля и значения фильтра
     */
    private Map<String, String> getState() {
        Map<String, String> data = new HashMap<>();
        if (dateFilterMap.size() > 0) {
            for (Map.Entry<String, DateFilterView> entry : dateFilterMap.entrySet()) {
                String[] time = entry.getValue().getTimeFrame();
                // An empty bound is replaced with a fixed open value, so each date filter always
                // yields both keys. For field "date" these are "date-start" and "date-end".
                if (time[0] == null || time[0].equals("")) data.put(entry.getKey() + "-start", "0"); else data.put(entry.getKey()+ "-start", time[0]);
                if (time[1] == null || time[1].equals("")) data.put(entry.getKey() + "-end", "100000000000000"); else data.put(entry.getKey() + "-end", time[1]);
            }
        }
        if (choiceBoxMap.size() > 0) {
            for (Map.Entry<String, ChoiceBox<?>> entry : choiceBoxMap.entrySet()) {
                // An unselected box or the "all" entry adds no key. The value is the selected
                // item's toString.
                if (entry.getValue().getSelectionModel().getSelectedIndex() > 0) data.put(entry.getKey(), entry.getValue().getSelectionModel().getSelectedItem().toString());
            }
        }
        if (textFieldMap.size() > 0) {
            for (Map.Entry<String, TextField> entry : textFieldMap.entrySet()) {
                // Empty text adds no key. The text is not trimmed, so a single space still
                // filters.
                if (entry.getValue().getText().length() > 0) data.put(entry.getKey(), entry.getValue().getText());
            }
        }
        return data;
    }

    /**
     * Получение локализации имени фильтра по ключу
     * @param key ключ имени фильтра
     * @return локализованное наименование фильтра для отображения на форме
     */
    private String getNameByKey(String key) {
        // A missing bundle key throws and is swallowed, so the raw key is shown as the label.
        String ans = key;
        try {
            ans = bundle.getString(ans);
        } catch (Exception ignored) {}
        return ans;
    }

    /**
     * Абстрактная функция фильтрации, описывающая действие над списком элементов
     * в соответствии с текущей выборкой параметров
     * @param data набор фильтров, где key - имя, value - значение фильтра
     * @return отфильтрованный список данных
     */
    protected abstract List<T> applyFilter(Map<String, String> data);

    /**
     * Получение отфильтрованных данных в соответствии с текущими параметрами фильтра
     * @return список данных, удовлетворяющий фильтру
     */
    public List<T> applyFilter() {
        // The filter reads the controls' state at call time, not when the button was pressed.
        return applyFilter(getState());
    }

    /**
     * Получение контрола применения фильтра
     * @return {@link Button}
     */
    public Button getApplyBtn() {
        return applyBtn;
    }
}
