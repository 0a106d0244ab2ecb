package org.teldetia.view.chart;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;

import org.teldetia.units.Unit;
import org.teldetia.units.Units;

/*
Параметры оси графика
 */

public class Axis<T> {

    // Название оси
    private final String name;

    // Основная единица измерения
    private Unit<T> systemUnit;

    // Текущая единица измерения
    private Unit<T> currentUnit;

    // Флаг, определяет меняется ли единица измерения оси в принципе
    private boolean isUnitChangeable;

    // Логарифмическая ось
    private boolean isLogScale;

    // Данные этой оси представлены в формате даты
    private boolean isDateFormat;

    // Ось имеет только положительные значения
    private boolean isOnlyPositive;

    // Принудительно в нулевом значении
    private boolean isForceZero;

    private ContextMenu menu;

    public Axis(String name){

        this.name = name;
    }

    /*
    Задаёт основную и текущую единицы измерения и строит меню выбора единиц
     */
    public Axis<T> setUnit(Unit<T> systemUnit, Unit<T> currentUnit){

        // Setting units also marks the axis changeable. Call setUnitChangeable(false) afterwards
        // to keep the unit fixed.
        this.isUnitChangeable = true;
        this.systemUnit = systemUnit;
        this.currentUnit = currentUnit;
        // Each call builds a new menu with one item per unit of the system unit's group. The items
        // carry only names and no handlers.
        this.menu = new ContextMenu();

        for(Unit<?> u: systemUnit.getGroup().getUnitList()){
            MenuItem item = new MenuItem(u.getName());
            menu.getItems().add(item);
        }

        return this;
    }

    /*
    Определяет меняется ли единица измерения оси
     */
    public Axis<T> setUnitChangeable(boolean isUnitChangeable){

        this.isUnitChangeable = isUnitChangeable;
        return this;
    }

    /*
    Логарифмическая ось
     */
    public Axis<T> setLogScale(){

        isLogScale = true;

        // Log scale, date format and only-positive exclude each other, and the last of the three
        // setters called wins. Force-zero is set apart from them.
        isDateFormat = false;
        isOnlyPositive = false;

        return this;
    }

    /*
    Данные этой оси представлены в формате даты
     */
    public Axis<T> setDateFormat(){
        this.isDateFormat = true;

        isLogScale = false;
        isOnlyPositive = false;

        return this;
    }

    /*
    Ось имеет положительные значения
     */
    public Axis<T> setOnlyPositive(){

        this.isOnlyPositive = true;

        isDateFormat = false;
        isLogScale = false;

        return this;
    }

    /*
    Ось принудительно в нулевом значении
     */
    public Axis<T> setForceZero(boolean isForceZero){

        this.isForceZero = isForceZero;
        return this;
    }

    public double wrap(double value){

        // Converts from the system unit to the current one. Without setUnit the value passes
        // through unchanged.
        if(systemUnit != null && currentUnit != null){
            return Units.convert(value, systemUnit, currentUnit);
        }
        return value;
    }

    public double unwrap(double value){

        // Reverses wrap, converting from the current unit back to the system unit.
        if(systemUnit != null && currentUnit != null){
            return Units.convert(value, currentUnit, systemUnit);
        }
        return value;
    }

    public String getName(){

        return name;
    }

    public Unit<T> getUnit(){

        return currentUnit;
    }

    public void setUnitByName(String name){

        // Requires setUnit first, since systemUnit is null before it. An unknown name leaves the
        // unit unchanged, and with repeated names the last match wins.
        for(Unit<T> unit: systemUnit.getGroup().getUnitList()){
            if(unit.getName().equals(name)){
                currentUnit = unit;
            }
        }
    }

    public boolean isUnitChangeable(){
        return isUnitChangeable;
    }

    public boolean isLogScale(){
        return isLogScale;
    }

    public boolean isDateFormat(){
        return isDateFormat;
    }

    public boolean isOnlyPositive(){
        return isOnlyPositive;
    }

    public boolean isForceZero(){
        return isForceZero;
    }

    public ContextMenu getMenu(){
        return menu;
    }
}
