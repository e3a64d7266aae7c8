package com.torrerio.services.rest.commontypes.description;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One factory of the geoprocessing process list: its name, its title and the descriptions of its
 * processes, as the process list groups them.
 */
public class FactoryInfo implements Serializable {
    /**
     * Changing serialVersionUID makes instances serialized under the current value unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String factoryName;

    private String factoryTitle;

    /**
     * Starts empty; setList may replace it with null, and getList hands out the held list itself.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    public String getFactoryName() {
        return factoryName;
    }

    public void setFactoryName(String factoryName) {
        this.factoryName = factoryName;
    }

    public String getFactoryTitle() {
        return factoryTitle;
    }

    public void setFactoryTitle(String factoryTitle) {
        this.factoryTitle = factoryTitle;
    }

    public List<Map<String, String>> getList() {
        return list;
    }

    public void setList(List<Map<String, String>> list) {
        this.list = list;
    }
}
