package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorTileParameter;

/**
 * A provider that builds Mapbox vector tiles (MVT) itself and hands out the encoded tile.
 */
public interface MVTSupportedProvider {

    /**
     * Returns the tile already encoded as MVT bytes.
     */
    byte[] getMVTTile(VectorTileParameter vectorTileParameter);
}
