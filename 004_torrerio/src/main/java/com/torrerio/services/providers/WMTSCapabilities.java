/*
 * Plain holder for a WMTS server root, version, layer list and tile matrix sets, all null until
 * assigned.
 */
package com.torrerio.services.providers;

import com.torrerio.services.wmts.TileMatrixSet;

import java.util.List;

public class WMTSCapabilities {

    public String serverRoot = null;
    public String version = null;
    public List<WMTSMapLayer> layers = null;
    public List<TileMatrixSet> tileMatrixSets = null;
}
