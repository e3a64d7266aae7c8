/*
 * Extends BlankTileInfo with a mutable completed flag, initially false.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.BlankTileInfo;

class ScaleBlankTileInfo extends BlankTileInfo {
    public boolean completed = false;
}
