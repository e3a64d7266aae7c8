/*
 * Extends a feature with the result for one demand point: its ID, the resource value it received,
 * its supply center and an edge flag. Equality needs the feature part to be equal too. The copy
 * constructor runs Feature's copy first and then builds a new SupplyCenter.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DemandResult extends Feature
{
  private static final long serialVersionUID = -4976120345035222223L;
  public int demandID;
  public double actualResourceValue;
  public SupplyCenter supplyCenter;
  public boolean isEdge;

  public boolean equals(Object obj)
  {
    // The superclass is Feature, so the Object test is false and the result rests on identity, or
    // on super.equals, the type check and equalTo all holding.
    return (obj == this) || (DemandResult.class.getSuperclass().equals(Object.class)) || ((super.equals(obj)) && ((obj instanceof DemandResult)) && (equalTo((DemandResult)obj)));
  }

  private boolean equalTo(DemandResult demandResult)
  {
    EqualsBuilder eb = new EqualsBuilder();

    eb.append(this.actualResourceValue, demandResult.actualResourceValue);
    eb.append(this.demandID, demandResult.demandID);
    eb.append(this.supplyCenter, demandResult.supplyCenter);
    eb.append(this.isEdge, demandResult.isEdge);
    return eb.isEquals();
  }

  public int hashCode()
  {
    HashCodeBuilder hb = new HashCodeBuilder(1101, 1103);

    // A null supply center is hashed as 0, and the feature's own hash goes in last.
    hb.append(this.actualResourceValue).append(this.demandID).append(this.isEdge).append(this.supplyCenter == null ? 0 : this.supplyCenter.hashCode()).append(super.hashCode());

    return hb.toHashCode();
  }

  public DemandResult(DemandResult otherData) {
    super(otherData);
    this.actualResourceValue = otherData.actualResourceValue;
    this.demandID = otherData.demandID;
    if (otherData.supplyCenter != null) {
      this.supplyCenter = new SupplyCenter(otherData.supplyCenter);
    }
    this.isEdge = otherData.isEdge;
  }

  public DemandResult()
  {
  }
}
