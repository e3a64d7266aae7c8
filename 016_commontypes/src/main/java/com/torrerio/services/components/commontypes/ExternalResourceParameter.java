/*
 * A 3D resource parameter that points to an external file by a relative path. The default
 * constructor sets the inherited resource type to EXTERNALFILE. Equality and hashing add the path
 * to the superclass result.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ExternalResourceParameter extends ResourceParameter3D
{
  private static final long serialVersionUID = 5551220685342702973L;
  public String relativePath;

  public ExternalResourceParameter()
  {
    this.relativePath = null;
    this.resourceType = ResourceType.EXTERNALFILE;
  }

  public ExternalResourceParameter(ExternalResourceParameter inInfo) {
    // The superclass copy runs first; the path is then taken from the source.
    super(inInfo);

    this.relativePath = inInfo.relativePath;
  }

  public boolean equals(Object object)
  {
    if (object == null) {
      return false;
    }
    if (object == this) {
      return true;
    }
    // Requires exactly the same runtime class, so an instance of a subclass never equals a plain
    // ExternalResourceParameter.
    if (object.getClass() != getClass())
      return false;
    ExternalResourceParameter rhs = (ExternalResourceParameter)object;
    EqualsBuilder builder = new EqualsBuilder();
    builder.appendSuper(super.equals(object));
    builder.append(this.relativePath, rhs.relativePath);
    return builder.isEquals();
  }

  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder(1011, 1013);
    // Starts from the superclass hash and then adds the path.
    builder.append(super.hashCode());
    builder.append(this.relativePath);
    return builder.toHashCode();
  }
}
