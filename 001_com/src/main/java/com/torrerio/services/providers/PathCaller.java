/*
 * Runs a path search through the inherited analyst, passing the inherited ugoParam and the
 * shortestOnly flag. call() delegates to computePath.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;
import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;

class PathCaller extends TransportationAnalystParameterAwareCaller {

    private boolean shortestOnly;

    TransportationAnalystResult computePath() {
        // ugoParam must hold a TransportationAnalystParameter, or the cast throws
        // ClassCastException. shortestOnly stays false unless setShortestOnly was called first.
        return this.analyst.findPath((TransportationAnalystParameter) this.ugoParam, this.shortestOnly);
    }

    void setShortestOnly(boolean shortestOnly) {
        this.shortestOnly = shortestOnly;
    }

    @Override
    Object call() {
        return computePath();
    }

}
