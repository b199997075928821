/*
 * Identifies a picked photo by its file path: equals and hashCode use only the path, so pickers
 * skip a second Photo for the same file.
 */
package com.dy.photopicker.model;

import java.io.Serializable;

/**
 * A picked photo: its file on the device.
 */
public class Photo implements Serializable {
    private final String dataPath;

    public Photo(String dataPath) {
        this.dataPath = dataPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Photo && ((Photo) o).dataPath.equals(dataPath);
    }

    @Override
    public int hashCode() {
        return dataPath.hashCode();
    }
}
