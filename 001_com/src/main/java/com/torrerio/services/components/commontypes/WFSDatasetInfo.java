/*
 * Vector dataset info for WFS data that adds the projection's crsCode; copy() returns a
 * WFSDatasetInfo, so copies keep the subclass and its crsCode.
 */
package com.torrerio.services.components.commontypes;

public class WFSDatasetInfo extends DatasetVectorInfo {

    private static final long serialVersionUID = 5089984461527335374L;

    /**
     * wfs服务数据的几何对象的投影对应的crsCode
     */
    public String crsCode;

    public WFSDatasetInfo() {
    }

    public WFSDatasetInfo(WFSDatasetInfo wfsDatasetInfo) {
        super(wfsDatasetInfo);
        this.crsCode = wfsDatasetInfo.crsCode;
    }

    @Override
    public DatasetInfo copy() {
        return new WFSDatasetInfo(this);
    }
}
