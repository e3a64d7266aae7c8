/*
 * Runs a multi-center path analysis with centers cast to an int array and ugoParam cast to
 * TransportationAnalystParameter, passing hasLeastTotalCost along. call() returns the result.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;
import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;

class MTSPPathByIdCaller extends AbstractMTSPPathCaller {
  TransportationAnalystResult findMTSPPath() {
    return this.analyst.findMTSPPath((TransportationAnalystParameter)this.ugoParam, (int[])this.centers, this.hasLeastTotalCost);
  }

  @Override
  Object call() {
    return this.findMTSPPath();
  }
}
