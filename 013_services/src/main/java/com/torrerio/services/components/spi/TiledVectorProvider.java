/*
 * Adds a single vector tile lookup to the keyword querying inherited from KeywordsQueryable.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.VectorTileData;
import com.torrerio.services.components.commontypes.VectorTileParameter;

public interface TiledVectorProvider extends KeywordsQueryable {
	VectorTileData getVectorTile(VectorTileParameter vectorTileParam);
}
