package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;

/**
 * Closest facilities of an event given as a network node ID.
 */
class ClosestFacilityByIdCaller extends AbstractClosestFacility<Integer> {

    @Override
    TransportationAnalystResult call() {
        return this.analyst.findClosestFacility(this.ugoParam, this.event.intValue(),
                this.expectFacilityCount, this.fromEvent, this.maxWeight);
    }
}
