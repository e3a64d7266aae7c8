/*
 * Declares transit transfer queries for implementations that also expose a name. Solutions and
 * paths can each start from coordinates or from stop IDs, and findStopsByKeyWord can turn a
 * keyword into stop information. findTransferPath takes the TransferLine array chosen by the
 * caller.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferStopInfo;

public interface TrafficTransferAnalystProvider {
	
	TransferSolutions findTransferSolutions(Point2D startPoint, Point2D endPoint, TrafficTransferAnalystParameter transferSetting);
	
	/**
	 * Stop IDs are longs here, and the TrafficTransferAnalystParameter matches the coordinate
	 * overload.
	 */
	TransferSolutions findTransferSolutions(long startStopID, long endStopID, TrafficTransferAnalystParameter transferSetting);
	
	TransferGuide findTransferPath(Point2D startPoint, Point2D endPoint, TransferLine[] lines);
	
	TransferGuide findTransferPath(long startStopID, long endStopID, TransferLine[] lines);
	
	String getName();
	
	TransferStopInfo[] findStopsByKeyWord(String keyWord, boolean isFuzzySearch);

}
