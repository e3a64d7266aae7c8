package com.torrerio.services.providers;

import com.torrerio.data.Point2Ds;

/**
 * 距离计量器
 * 
 * 
 */
interface DistanceMeasurer {

    /**
     * 获取路线的长度
     * 
     * @param route
     *            路线
     * @return 路线的长度
     */
    public double measure(Point2Ds... route);

}
