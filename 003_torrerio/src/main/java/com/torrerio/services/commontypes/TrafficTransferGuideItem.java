package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 换乘方案中的一段：乘坐一条线路从一个站点到另一个站点。
 */
public class TrafficTransferGuideItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public int lineID;

    public String lineName;

    public int startStopID;

    public String startStopName;

    public int endStopID;

    public String endStopName;

    /**
     * Distance and weight of this segment; the guide holds the totals.
     */
    public double distance;

    public double weight;

    public TrafficTransferGuideItem() {
    }
}
