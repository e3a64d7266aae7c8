/*
 * Describes an opened datasource: its name, description, coordinate and distance units, engine
 * type and projected coordinate system. The copy constructor shares every field except the
 * coordinate system, which it rebuilds through PrjCoordSys's copy constructor. equals, hashCode
 * and toString read the same six fields, with toString printing only the coordinate system's type.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class DatasourceInfo
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  public String name;

  public Unit coordUnit;

  public String description;

  public Unit distanceUnit;

  public EngineType engineType;
  public PrjCoordSys prjCoordSys;

  public DatasourceInfo()
  {
  }

  public DatasourceInfo(DatasourceInfo otherData)
  {
    if (otherData == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DatasourceInfo.class.getName()));
    }

    this.name = otherData.name;
    this.coordUnit = otherData.coordUnit;
    this.description = otherData.description;
    this.distanceUnit = otherData.distanceUnit;
    this.engineType = otherData.engineType;
    // A null coordinate system stays null in the copy.
    if (otherData.prjCoordSys != null)
      this.prjCoordSys = new PrjCoordSys(otherData.prjCoordSys);
  }

  public int hashCode()
  {
    // Each null unit, engine type or coordinate system is hashed as the string "null", so it still
    // adds a term in its fixed position instead of being skipped.
    String nullValue = "null";
    HashCodeBuilder builder = new HashCodeBuilder(7, 15).append(this.name);
    if (this.coordUnit != null) {
      // The coordinate unit enters by name(), whose String hash is the same in every JVM run.
      builder.append(this.coordUnit.name());
    }
    else {
      builder.append(nullValue);
    }
    builder.append(this.description);
    if (this.distanceUnit != null) {
      // The distance unit is appended as the enum object itself, so its term comes from the enum's
      // own hashCode.
      builder.append(this.distanceUnit);
    }
    else {
      builder.append(nullValue);
    }
    if (this.engineType != null) {
      builder.append(this.engineType.name());
    }
    else {
      builder.append(nullValue);
    }
    if (this.prjCoordSys != null) {
      // The coordinate system adds its own hashCode as an int.
      builder.append(this.prjCoordSys.hashCode());
    }
    else {
      builder.append(nullValue);
    }
    return builder.toHashCode();
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DatasourceInfo)) {
      return false;
    }
    DatasourceInfo other = (DatasourceInfo)obj;
    EqualsBuilder eb = new EqualsBuilder();
    eb.append(this.name, other.name);
    eb.append(this.coordUnit, other.coordUnit);
    eb.append(this.description, other.description);
    eb.append(this.distanceUnit, other.distanceUnit);
    eb.append(this.engineType, other.engineType);
    eb.append(this.prjCoordSys, other.prjCoordSys);
    return eb.isEquals();
  }

  public String toString() {
    // The coordinate system appears only as prjCoordSys.type, printed as null when the coordinate
    // system itself is null.
    return new ToStringBuilder(this).append("name", this.name).append("coordUnit", this.coordUnit).append("description", this.description).append("distanceUnit", this.distanceUnit).append("engineType", this.engineType).append("prjCoordSys.type", this.prjCoordSys == null ? null : this.prjCoordSys.type).toString();
  }
}
