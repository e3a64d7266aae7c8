/*
 * Reports a Map component's map names, and an empty list for any other object.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.NameMapping;

import java.util.ArrayList;
import java.util.List;

public class MapNameMapping implements NameMapping {
    @Override
    public List<String> getNames(Object component) {
        if (component instanceof Map) {
            return ((Map) component).getMapNames();
        } else {
            return new ArrayList<String>();
        }
    }

}
