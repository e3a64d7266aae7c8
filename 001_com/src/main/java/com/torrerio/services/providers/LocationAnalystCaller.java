/*
 * Runs a location analysis by casting the inherited ugoParam to LocationAnalystParameter and
 * calling analyst.findLocation. call() returns that result.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.LocationAnalystParameter;
import com.torrerio.analyst.networkanalyst.LocationAnalystResult;

class LocationAnalystCaller extends UGOParameterAwareCaller {
  LocationAnalystResult findLocation() {
    return this.analyst.findLocation((LocationAnalystParameter)this.ugoParam);
  }

  @Override
  Object call() {
    return this.findLocation();
  }
}
