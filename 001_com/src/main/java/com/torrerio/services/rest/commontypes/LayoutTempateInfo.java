/*
 * Describes a print layout template: its name, its options, the web map frame size, a maximum DPI
 * and the suggested DPIs.
 */
package com.torrerio.services.rest.commontypes;

import java.util.Map;

import org.json.JSONArray;

public class LayoutTempateInfo{
    public String templateName;

    public Map layoutOptions;

    public JSONArray webMapFrameSize;

    public double maxDPI;

    public JSONArray suggestionDpis;

    public LayoutTempateInfo() {
    }

    /**
     * Copies references only, so the copy shares the layoutOptions map and both JSON arrays with
     * the source; changes to them show in both.
     */
    public LayoutTempateInfo(LayoutTempateInfo layoutTempateInfo) {
        templateName = layoutTempateInfo.templateName;
        layoutOptions = layoutTempateInfo.layoutOptions;
        webMapFrameSize = layoutTempateInfo.webMapFrameSize;
        maxDPI = layoutTempateInfo.maxDPI;
        suggestionDpis = layoutTempateInfo.suggestionDpis;
    }

    public LayoutTempateInfo copy(){
        return new LayoutTempateInfo(this);
    }


}
