/*
 * Parses version 1.3.0 map queries. It copies CRS into SRS, swaps BBOX coordinate pairs for
 * north-east axis order and fills a missing STYLES. It then hands off to MapParameterParserImpl,
 * whose constructor gets MapParameterValidator130 through createValidator.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSMapParameter;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.Map;

/**
 * WMS 1.3.0地图查询解析类
 */
public class MapParameterParser130 extends MapParameterParserImpl implements MapParameterParser {

    /**
     * 构造器
     */
    public MapParameterParser130(WMSCapabilities capabilities) {
        super(capabilities);
    }

    public MapParameterParser130(WMSCapabilities capabilities, String defaultBgColor) {
        super(capabilities, defaultBgColor);
    }

    @Override
    public WMSMapParameter parse(Map<String, String> params) throws OGCParameterException {
        // Code reading SRS then works for 1.3.0 requests too; SRS becomes null if CRS is absent.
        params.put("SRS", params.get("CRS"));
        // 北东轴序的坐标系需交换 BBOX 的坐标顺序
        AxisOrder axisOrder = PrjCoordSysConversionTool.getAxisOrder(params.get("CRS"));
        // Only north-east axis-order systems with a BBOX present are reordered.
        if(AxisOrder.NORTH_EAST.equals(axisOrder) && params.get("BBOX") != null){
            String[] box = params.get("BBOX").split(",");
            if (box != null && box.length == 4) {
                // e.g. "10,20,30,40" becomes "20,10,40,30"; a BBOX without exactly four parts is
                // left unchanged.
                String bbox = box[1] + ',' + box[0] + ',' + box[3] + ',' + box[2];
                params.put("BBOX", bbox);
            }
        }

        // Filled before validation so an omitted STYLES passes as empty.
        if (params.get("STYLES") == null) {
            params.put("STYLES", "");
        }

        return super.parse(params);
    }

    @Override
    protected Validator createValidator(WMSCapabilities capabilities, String defaultBgColor) {
        return new MapParameterValidator130(capabilities, defaultBgColor);
    }
}
