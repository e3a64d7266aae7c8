package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Map;

/**
 * A UTFGrid tile: the rows of the grid (one character per cell, each standing for a key), the keys
 * in the order their characters count, and the data of each key.
 */
public class UTFGridResult implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These defaults keep both arrays non-null on a result built without arguments.
     */
    public String[] grid = new String[0];

    public String[] keys = new String[] {""};

    public Map<String, Object> data;

    public UTFGridResult() {
    }

    /**
     * Stores the arrays and map as given, without copying. The getters return these same objects.
     */
    public UTFGridResult(String[] grid, String[] keys, Map<String, Object> data) {
        this.grid = grid;
        this.keys = keys;
        this.data = data;
    }

    public String[] getGrid() {
        return grid;
    }

    public String[] getKeys() {
        return keys;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
