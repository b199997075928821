package com.dy.sdk.bean;

import java.util.List;

/**
 * One choice of a layered selector: its name, whether it is selected, and the choices under it.
 */
public class BeanSelectKeyValue {
    private String name;
    private boolean select;
    private List<? extends BeanSelectKeyValue> subList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @SuppressWarnings("unchecked")
    public <T extends BeanSelectKeyValue> List<T> getSubList() {
        return (List<T>) subList;
    }

    public void setSubList(List<? extends BeanSelectKeyValue> subList) {
        this.subList = subList;
    }
}
