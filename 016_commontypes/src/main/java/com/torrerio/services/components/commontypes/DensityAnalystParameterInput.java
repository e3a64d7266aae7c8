/*
 * Groups the inputs of a density analysis: bounds, result grid resolution and search radius.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class DensityAnalystParameterInput
  implements Serializable
{
  public Rectangle2D bounds;
  public double resultGridDatasetResolution;
  public double searchRadius;
}
