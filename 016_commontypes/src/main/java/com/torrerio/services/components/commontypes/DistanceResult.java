/*
 * Pairs one source geometry ID with the IDs of reference geometries and a single distance value.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

public class DistanceResult
  implements Serializable
{
  private static final long serialVersionUID = -4550258568390529883L;
  public int sourceGeometryID;
  public int[] referenceGeometryIDs;
  public double distance;
}
