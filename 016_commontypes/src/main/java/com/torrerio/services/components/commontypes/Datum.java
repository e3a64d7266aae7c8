/*
 * Describes a geodetic datum by name, spheroid and datum type. It can be built empty, from a type
 * alone, or as a copy that rebuilds the spheroid; equals and hashCode use the same three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class Datum
  implements Serializable
{
  private static final long serialVersionUID = 7932971175785909542L;

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  public String name;

  public Spheroid spheroid;

  public DatumType type;

  public Datum()
  {
  }

  public Datum(DatumType datumType)
  {
    // Only the type is set here; name and spheroid stay null.
    this.type = datumType;
  }

  public Datum(Datum otherDatum)
  {
    if (otherDatum == null)
    {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Datum.class.getName()));
    }

    this.name = otherDatum.name;
    // The spheroid is passed to Spheroid's copy constructor without a null check.
    this.spheroid = new Spheroid(otherDatum.spheroid);
    this.type = otherDatum.type;
  }

  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Datum))
      return false;
    Datum rhs = (Datum)obj;
    return new EqualsBuilder().append(this.name, rhs.name).append(this.type, rhs.type).append(this.spheroid, rhs.spheroid).isEquals();
  }

  public int hashCode()
  {
    // The type is hashed by name() and only when set, so a null type adds no term.
    HashCodeBuilder builder = new HashCodeBuilder(165, 167).append(this.name).append(this.spheroid);
    if (this.type != null) {
      builder.append(this.type.name());
    }
    return builder.toHashCode();
  }
}
