/*
 * Exposes the projected coordinate system reported for a data source's info.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.PrjCoordSys;

public interface DefaultPrjCoordSysGetter {
    PrjCoordSys getDataInfoPrjCoordSys();
}
