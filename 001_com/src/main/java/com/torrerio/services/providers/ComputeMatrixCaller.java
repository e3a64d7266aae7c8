/*
 * When called, returns the weight matrix the analyst computes from the shared parameter.
 */
package com.torrerio.services.providers;

class ComputeMatrixCaller extends TransportationAnalystParameterAwareCaller<double[][]> {
  double[][] computeMatrix() {
    return analyst.computeWeightMatrix(ugoParam);
  }

  @Override
  double[][] call() {
    return computeMatrix();
  }
}
