/*
 * Reports the outcome of an edit: a success flag, the affected IDs, their bounds and a message.
 * The three-argument constructor copies the ID array but keeps the given bounds object, while the
 * copy constructor copies both. toString, hashCode and equals read these fields, with the ID
 * arrays compared by content.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class EditResult
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  public int[] ids;

  public Rectangle2D bounds;

  public String message;

  public boolean succeed;

  public EditResult()
  {
  }

  public EditResult(boolean succeed, int[] ids, Rectangle2D bounds)
  {
    this.succeed = succeed;
    // A null ids argument leaves the field null rather than an empty array.
    if (ids != null)
    {
      this.ids = new int[ids.length];
      for (int i = 0; i < ids.length; i++) {
        this.ids[i] = ids[i];
      }
    }
    // bounds is kept as the same object that was passed in, so later changes to it show in this
    // result; message stays null.
    if (bounds != null)
      this.bounds = bounds;
  }

  public EditResult(EditResult otherData)
  {
    if (otherData == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", EditResult.class.getName()));
    }

    if (otherData.ids != null)
    {
      this.ids = new int[otherData.ids.length];
      for (int i = 0; i < otherData.ids.length; i++)
        this.ids[i] = otherData.ids[i];
    }
    if (otherData.bounds != null)
    {
      // A new Rectangle2D is built, so the copy does not share bounds with the source.
      this.bounds = new Rectangle2D(otherData.bounds);
    }

    this.succeed = otherData.succeed;
    this.message = otherData.message;
  }

  public String toString()
  {
    // With succeed true, three IDs and no bounds, the text is "true, 3 entities updated, Bounds:
    // ".
    int idCount = 0;
    if (this.ids != null) {
      idCount = this.ids.length;
    }
    String boundsString = "";
    if (this.bounds != null) {
      boundsString = this.bounds.toString();
    }
    return this.succeed + ", " + idCount + " entities updated" + ", Bounds: " + boundsString;
  }

  public int hashCode()
  {
    // HashCodeBuilder hashes ids by content, matching the element-wise comparison in equals.
    return new HashCodeBuilder(15, 17).append(this.succeed).append(this.ids).append(this.bounds).append(this.message).toHashCode();
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof EditResult)) {
      return false;
    }
    EditResult other = (EditResult)obj;
    EqualsBuilder eb = new EqualsBuilder();
    eb.append(this.succeed, other.succeed);
    eb.append(this.ids, other.ids);
    eb.append(this.bounds, other.bounds);
    eb.append(this.message, other.message);
    return eb.isEquals();
  }
}
