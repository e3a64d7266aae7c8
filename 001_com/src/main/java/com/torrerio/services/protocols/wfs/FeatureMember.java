/*
 * Represents one feature instance: its type, its property values and its id, with a copy
 * constructor.
 */
package com.torrerio.services.protocols.wfs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeatureMember implements Serializable {

    public FeatureType type;

    public List<Property> propertyList = new ArrayList<Property>();

    public String id;

    public FeatureMember() {
    }

    /**
     * 创建FeatureMember对象
     */
    public FeatureMember(FeatureMember t) {
        // The type is copied deeply, but the property list is assigned as is, so both members
        // share one list. t must not be null.
        if (t.type != null) {
            this.type = new FeatureType(t.type);
        }
        this.propertyList = t.propertyList;

        this.id = t.id;
    }
}
