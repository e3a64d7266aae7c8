/*
 * Caller that runs findTSPPath on the inherited analyst, casting the inherited ugoParam to
 * TransportationAnalystParameter; returnToStart stays false unless setReturnToStart is called
 * before call().
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;
import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;

class TSPPathCaller extends TransportationAnalystParameterAwareCaller {

  private boolean returnToStart;

  TransportationAnalystResult computeTSPPath() {
    return analyst.findTSPPath((TransportationAnalystParameter) ugoParam, returnToStart);
  }

  void setReturnToStart(boolean returnToStart) {
    this.returnToStart = returnToStart;
  }

  @Override
  Object call() {
    return computeTSPPath();
  }
}
