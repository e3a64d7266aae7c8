package com.torrerio.services.stacapi;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Temporal extent of a collection: intervals of [start, end] instants, null for an open end.
 */
public class STACTemporalExtentSpec implements Serializable {
    private static final long serialVersionUID = 4386591532618373270L;
    /**
     * Each row is {start, end}. For example, {{start, null}} is one interval with an open end.
     */
    private String[][] interval;

    public STACTemporalExtentSpec() {

    }

    public STACTemporalExtentSpec(String[][] interval) {
        this.interval = interval;
    }

    public String[][] getInterval() {
        return interval;
    }

    public void setInterval(String[][] interval) {
        this.interval = interval;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // deepEquals compares by value and handles null ends: a null end equals only null.
        return Arrays.deepEquals(interval, ((STACTemporalExtentSpec) o).interval);
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(interval);
    }
}
