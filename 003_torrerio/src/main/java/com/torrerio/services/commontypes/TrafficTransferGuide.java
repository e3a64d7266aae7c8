package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 一个换乘方案：各段及其总距离、总权值。
 */
public class TrafficTransferGuide implements Serializable {
    private static final long serialVersionUID = 1L;

    public TrafficTransferGuideItem[] items;

    /**
     * Totals are stored as given; nothing here sums the items.
     */
    public double totalDistance;

    public double totalWeight;

    public TrafficTransferGuide() {
    }
}
