/*
 * Holds a fixed id and name for one province; the picker shows the name returned by
 * getPickerViewText, and callers read the chosen id back with getId.
 */
package com.elravia.util;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * 省份 (选择器的一项)
 */
public class ProvinceEntity implements IPickerViewData {

    private int id;
    private String name;

    public ProvinceEntity(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }
}
