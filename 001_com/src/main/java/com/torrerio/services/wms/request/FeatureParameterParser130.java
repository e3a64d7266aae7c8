/*
 * Parses version 1.3.0 feature queries: it fills defaults, maps the 1.3.0 names CRS and I/J onto
 * the SRS and X/Y keys, and reorders BBOX for north-east axis order. It then validates with
 * FeatureParameterValidator130, which the base constructor obtains through createValidator. The
 * same map, changed in place, is wrapped as a WMSQueryParameter.
 */
package com.torrerio.services.wms.request;

import com.torrerio.services.OGCParameterException;
import com.torrerio.services.components.commontypes.AxisOrder;
import com.torrerio.services.components.spi.ogc.WMSCapabilities;
import com.torrerio.services.components.spi.ogc.WMSQueryParameter;
import com.torrerio.services.util.PrjCoordSysConversionTool;

import java.util.Map;

/**
 * WMS 1.3.0要素查询解析类
 */
public class FeatureParameterParser130 extends MapParameterParser130 implements FeatureParameterParser {

    /**
     * 创建查询参数解析类
     * 
     * @param capabilities wms能力信息<code>WMSCapabilities</code>
     */
    public FeatureParameterParser130(WMSCapabilities capabilities) {
        super(capabilities);
    }

    @Override
    public WMSQueryParameter parse(Map<String, String> params) throws OGCParameterException {

        // Copies CRS into SRS so code reading SRS also works for 1.3.0 requests; SRS becomes null
        // when CRS is absent.
        params.put("SRS", params.get("CRS"));

        if (params.get("STYLES") == null) {
            params.put("STYLES", "");
        }
        if (params.get("FORMAT") == null) {
            params.put("FORMAT", "image/png");
        }
        // 北东轴序的坐标系需交换 BBOX 的坐标顺序
        AxisOrder axisOrder = PrjCoordSysConversionTool.getAxisOrder(params.get("CRS"));
        // Only north-east systems are changed, and only when a BBOX is present.
        if (AxisOrder.NORTH_EAST.equals(axisOrder) && params.get("BBOX") != null) {
            String[] box = params.get("BBOX").split(",");
            if (box.length == 4) {
                // Swaps each coordinate pair, e.g. "10,20,30,40" becomes "20,10,40,30"; a BBOX
                // without exactly four parts is left as sent.
                String bbox = box[1] + ',' + box[0] + ',' + box[3] + ',' + box[2];
                params.put("BBOX", bbox);
            }
        }
        // Runs after the swap and defaults so those values are the ones checked.
        validator.validate(params);
        params.put("MAPNAME", mapName);
        params.put("X", params.get("I"));
        params.put("Y", params.get("J"));
        return new WMSQueryParameter(params);
    }

    @Override
    protected Validator createValidator(WMSCapabilities capabilities, String defaultBgColor) {
        return new FeatureParameterValidator130(capabilities);
    }
}
