/*
 * A thin instance wrapper that forwards the parameter to the static analyst generateSpatialData
 * and returns the resulting vector dataset.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter;
import com.torrerio.data.DatasetVector;

class LinearReferencing {
  DatasetVector generateSpatialData(GenerateSpatialDataParameter parameter) {
    return com.torrerio.analyst.spatialanalyst.LinearReferencing.generateSpatialData(parameter);
  }
}
