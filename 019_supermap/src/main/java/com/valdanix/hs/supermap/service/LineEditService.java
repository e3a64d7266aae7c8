package com.valdanix.hs.supermap.service;

import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.GisLine2D;

/**
 * Every method picks its target dataset through the line's layer number (xuhao) mapped by
 * LayerEnum.
 */
public interface LineEditService {
    /***
     * 增加line
     * @param hsLine
     * @return
     */
    Result addLine(GisLine2D hsLine);

    /***
     * 更新 line
     * @param hsLine
     * @return
     */
    Result updateLine(GisLine2D hsLine);

    /***
     * 删除line
     * @param hsLine
     * @return
     */
    Result deleteLine(GisLine2D hsLine);
}
