/*
 * Runs a multi-center path analysis with centers cast to Point2Ds and ugoParam cast to
 * TransportationAnalystParameter, passing hasLeastTotalCost along. call() returns the result, and
 * centers of any other type raise a ClassCastException.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;
import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;
import com.torrerio.data.Point2Ds;

class MTSPPathByPoint2DCaller extends AbstractMTSPPathCaller {
  TransportationAnalystResult findMTSPPath() {
    return this.analyst.findMTSPPath((TransportationAnalystParameter)this.ugoParam, (Point2Ds)this.centers, this.hasLeastTotalCost);
  }

  @Override
  Object call() {
    return this.findMTSPPath();
  }
}
