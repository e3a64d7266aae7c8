package com.valdanix.hs.supermap.service;

import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.GisPoint2D;

/**
 * Point add, update and delete; each returns a Result built by the implementation.
 */
public interface PointEditService {
    /***
     * 增加point
     * @param hsPoint
     * @return
     */
    Result addPoint(GisPoint2D hsPoint);

    /***
     * 更新 point
     * @param hsPoint
     * @return
     */
    Result updatePoint(GisPoint2D hsPoint);

    /***
     * 删除point
     * @param hsPoint
     * @return
     */
    Result deletePoint(GisPoint2D hsPoint);
}
