/*
 * Stores mode and value pairs under sequential integer keys, handing each key back as a string,
 * and indexes a feature type's properties by upper-cased local name.
 */
package com.torrerio.services.ogc.filter;

import com.torrerio.services.components.commontypes.SpatialQueryMode;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parameters 类
 * 用来收集所有的参数
 */
public class Parameters implements Serializable {

    private static final long serialVersionUID = 8602003352910629817L;
    private int currentId = 0;
    private Map<Integer, Object[]> parameters = new HashMap<Integer, Object[]>();
    /**
     * 字段MAP
     */
    public Map<String, Property> propertiesMap = new HashMap<String, Property>();

    public Parameters(FeatureType featureType) {
        if (featureType != null && featureType.propertyList != null) {
            for (Property property : featureType.propertyList) {
                // Locale.ENGLISH keeps upper-casing fixed under any default locale; names that
                // differ only in case collide, and the later property wins.
                propertiesMap.put(property.name.getLocalPart().toUpperCase(Locale.ENGLISH), property);
            }
        }
    }

    public String add( SpatialQueryMode mode, Object object ) {
        String index = Integer.toString(currentId);
        // The first call stores its pair under 0 and returns "0", the next under 1 and returns
        // "1".
        parameters.put(currentId, new Object[]{ mode, object });
        currentId++;
        return index;
    }

    public Map<Integer, Object[]> getParameters() {
        return parameters;
    }
}
