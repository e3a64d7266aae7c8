package com.torrerio.services.commontypes;

import java.io.Serializable;

/**
 * 公交换乘分析的结果：若干换乘方案。
 */
public class TrafficTransferResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public TrafficTransferGuide[] guides;

    /**
     * 分析失败时的原因
     */
    public String message;

    /**
     * Both guides and message start null.
     */
    public TrafficTransferResult() {
    }
}
