package com.valdanix.hs.supermap.service;

import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.GisRegion2D;

/**
 * Region add, update and delete; each returns a Result built by the implementation.
 */
public interface RegionService {
    /***
     * 增加Region
     * @param hsRegion
     * @return
     */
    Result addRegion(GisRegion2D hsRegion);

    /***
     * 更新Region
     * @param hsRegion
     * @return
     */
    Result updateRegion(GisRegion2D hsRegion);

    /***
     * 删除Region
     * @param hsRegion
     * @return
     */
    Result deleteRegion(GisRegion2D hsRegion);
}
