/*
 * Stores the original WMS request parameter for WMSPrjUtil implementations. It offers helpers that
 * keep only the WMS layers the request names and that merge two style-name arrays without
 * duplicates. Subclasses read the stored parameter through getDefaultMapParameter.
 */
package com.torrerio.services.wms;

import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.WMSLayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

public abstract class WMSPrjUtilBase implements WMSPrjUtil {
    //原始WMS服务请求参数
    private WMSParameter parameter;

    public WMSPrjUtilBase(WMSParameter wmsParamter) {
        this.parameter = wmsParamter;
    }

    /**
     * Keeps the order of wmsLayers and includes each layer whose name matches any layer in the
     * stored parameter. StringUtils.equals treats two null names as a match. Duplicates in
     * wmsLayers are kept, and the stored parameter's layers list must be non-null.
     */
    protected List<Layer> filterLayers(List<WMSLayer> wmsLayers) {
        List<Layer> layers = new ArrayList();
        List<Layer> tempLayers = this.parameter.layers;
        for (Layer layer : wmsLayers) {
            for (Layer layer1 : tempLayers) {
                if (StringUtils.equals(layer.name, layer1.name)) {
                    layers.add(layer);
                    break;
                }
            }
        }
        return layers;
    }

    /**
     * Returns styles2 itself when styles1 is null or empty. Otherwise it returns styles1 in order,
     * followed by the entries of styles2 not already present; for example, ["a","b"] and ["b","c"]
     * give ["a","b","c"]. Duplicates inside styles1 stay, and styles2 must be non-null when
     * styles1 has entries.
     */
    protected String[] mergerArray(String styles1[], String styles2[]) {
        if (ArrayUtils.isEmpty(styles1)) {
            return styles2;
        }
        List<String> sytleList = new ArrayList<String>();
        sytleList.addAll(Arrays.asList(styles1));
        for (String temp : styles2) {
            if (!sytleList.contains(temp)) {
                sytleList.add(temp);
            }
        }
        return sytleList.toArray(new String[sytleList.size()]);
    }

    protected WMSParameter getDefaultMapParameter() {
        return this.parameter;
    }
}
