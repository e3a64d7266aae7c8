package com.torrerio.services;

import com.torrerio.services.commontypes.TrafficTransferAnalystParam;
import com.torrerio.services.commontypes.TrafficTransferResult;

/**
 * 公交换乘分析服务。
 */
public interface ITrafficTransferAnalystService extends IService {

    /**
     * Stops and lines refer to each other only by integer ID.
     */
    int[] findTrafficStopsByLineID(int lineID, TrafficTransferAnalystParam analaystParam) throws Exception;
    int[] findTrafficLinesByStopID(int stopID, TrafficTransferAnalystParam analystParam) throws Exception;
    /**
     * The search runs from the start stop to the end stop and asks for resultCount results.
     */
    TrafficTransferResult trafficTransferAnalyst(int startStopID, int endStopID, int resultCount, TrafficTransferAnalystParam analystParam) throws Exception;
    boolean buildTrafficTransferModel(String datasourceName, String lineDatasetname, String stopDatasetName, String modelName, double distance, double angle) throws Exception;
}
