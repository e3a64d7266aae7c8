package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferStopInfo;
import java.util.List;

/**
 * The transit transfer component: stops by keyword, transfer solutions and paths on a traffic network,
 * passed to the provider that holds that network.
 */
public interface TrafficTransferAnalyst {

    /**
     * These are traffic network names. Every other method takes a network name as its first
     * argument.
     */
    List<String> getNames();

    /**
     * The ends can be given two ways: map positions here or stop IDs in the next overload.
     * findTransferPath is paired the same way.
     */
    TransferSolutions findTransferSolutions(String name, Point2D startPosition, Point2D endPosition, TrafficTransferAnalystParameter trafficTransferAnalystParameter);

    TransferSolutions findTransferSolutions(String name, long startStopID, long endStopID, TrafficTransferAnalystParameter trafficTransferAnalystParameter);

    TransferGuide findTransferPath(String name, Point2D startPosition, Point2D endPosition, TransferLine[] transferLines);

    TransferGuide findTransferPath(String name, long startStopID, long endStopID, TransferLine[] transferLines);

    TransferStopInfo[] findStopsByKeyWord(String name, String keyWord, boolean returnPosition);
}
