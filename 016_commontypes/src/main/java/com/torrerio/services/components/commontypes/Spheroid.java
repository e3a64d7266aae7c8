package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The reference spheroid of a datum: its name, semi-major axis and flattening.
 */
public class Spheroid
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  public String name;

  public SpheroidType type;

  public double axis;

  public double flatten;

  public Spheroid()
  {
  }

  /**
   * Copies every field; name and type are immutable, so sharing them is enough. A null argument
   * raises IllegalArgumentException.
   */
  public Spheroid(Spheroid otherSpheroid)
  {
    if (otherSpheroid == null)
    {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", Spheroid.class.getName()));
    }

    this.name = otherSpheroid.name;
    this.type = otherSpheroid.type;
    this.axis = otherSpheroid.axis;
    this.flatten = otherSpheroid.flatten;
  }

  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Spheroid))
      return false;
    Spheroid rhs = (Spheroid)obj;
    // axis and flatten are compared by bit pattern, so NaN equals NaN and 0.0 differs from -0.0.
    return new EqualsBuilder().append(this.name, rhs.name).append(this.type, rhs.type).append(this.axis, rhs.axis).append(this.flatten, rhs.flatten).isEquals();
  }

  public int hashCode()
  {
    return new HashCodeBuilder(169, 171).append(this.name).append(this.type).append(this.axis).append(this.flatten).toHashCode();
  }
}
