package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorTileParameter;

/**
 * A provider that produces Mapbox vector tiles (MVT) itself.
 */
public interface MVTSupportedProvider {

    byte[] getMVTTile(VectorTileParameter vectorTileParameter);
}
