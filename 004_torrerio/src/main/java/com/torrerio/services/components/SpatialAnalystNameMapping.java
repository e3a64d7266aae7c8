package com.torrerio.services.components;

import java.util.ArrayList;
import java.util.List;

/**
 * The names a spatial analyst component serves under: the names of its datasources.
 */
public class SpatialAnalystNameMapping implements NameMapping<Object> {

    /**
     * Hands back the component's own datasource list, not a copy; anything but a SpatialAnalyst,
     * or a null list, gives a fresh empty list.
     */
    @Override
    public List<String> getNames(Object component) {
        if (component instanceof SpatialAnalyst) {
            List<String> names = ((SpatialAnalyst) component).getDatasourceNames();
            if (names != null) {
                return names;
            }
        }
        return new ArrayList<String>();
    }
}
