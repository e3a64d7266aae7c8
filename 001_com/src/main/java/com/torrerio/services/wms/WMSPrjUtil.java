/*
 * Declares the projection work a WMS service needs: setting capability layer bounds, transforming
 * a map request, and turning a screen query position into a map position.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;

interface WMSPrjUtil {

    //设置WMS图层范围
    void setLayerBounds(WMSCapabilities capabilities);

    /*
        WMS地图转换
     */
    void tranform(WMSMapParameter wmsMapParam, WMSParameter wms);

    /*
        转换查询位置从屏幕位置到地图位置
     */
    Point2D getQueryCenter(WMSQueryParameter wmsQueryParam);
}
