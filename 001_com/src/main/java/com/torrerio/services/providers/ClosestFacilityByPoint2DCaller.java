package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;
import com.torrerio.data.Point2D;

/**
 * Closest facilities of an event given as a point.
 */
class ClosestFacilityByPoint2DCaller extends AbstractClosestFacility<Point2D> {

    @Override
    TransportationAnalystResult call() {
        return this.analyst.findClosestFacility(this.ugoParam, this.event,
                this.expectFacilityCount, this.fromEvent, this.maxWeight);
    }
}
