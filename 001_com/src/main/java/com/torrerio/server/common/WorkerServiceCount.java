/*
 * Pairs a worker with the number of services it provides, plus a shared sentinel for minimum
 * searches.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.WorkerId;

/**
 * ======================
 * DataIdentifiedServiceInfo索引中的Worker及其提供服务的计数
 * ======================
 */
class WorkerServiceCount {
    /**
     * count is Integer.MAX_VALUE, so any real count compares lower; workerId stays null.
     */
    public static final WorkerServiceCount NULL_FOR_GET_MIN = new WorkerServiceCount();

    static {
        NULL_FOR_GET_MIN.count = Integer.MAX_VALUE;
    }

    WorkerId workerId;
    int count;
}
