/*
 * Lists of layer contents and table names, both starting as empty mutable lists.
 */
package com.torrerio.services.agsrest.commontypes;

import com.google.common.collect.Lists;

import java.util.List;

public class ArcGISLayersResourceContent {
    public List<ArcGISLayerContent> layers = Lists.newArrayList();
    public List<String> tables = Lists.newArrayList();
}
