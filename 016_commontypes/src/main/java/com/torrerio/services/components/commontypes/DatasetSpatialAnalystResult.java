/*
 * Carries the outcome of a spatial analysis that yields a dataset: the dataset name and a
 * recordset, plus the success flag and message it inherits. Copying builds a new Recordset but
 * shares the dataset string. Equality needs both the superclass check and a match on all four
 * fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DatasetSpatialAnalystResult extends SpatialAnalystResult
{

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();
  private static final long serialVersionUID = 1L;
  public String dataset;
  public Recordset recordset;

  public DatasetSpatialAnalystResult()
  {
  }

  public DatasetSpatialAnalystResult(DatasetSpatialAnalystResult otherData)
  {
    if (otherData == null)
    {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DatasetSpatialAnalystResult.class.getName()));
    }

    this.dataset = otherData.dataset;

    // A null recordset stays null in the copy; otherwise a new Recordset is built from the
    // source's.
    if (otherData.recordset != null)
    {
      this.recordset = new Recordset(otherData.recordset);
    }

    // succeed and message are inherited fields, assigned here directly because only the implicit
    // no-argument superclass constructor runs.
    this.succeed = otherData.succeed;
    this.message = otherData.message;
  }

  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    return (preEqual(obj)) && (equalTo(obj));
  }

  /**
   * Hashes the inherited succeed and message alongside the own fields instead of calling
   * super.hashCode.
   */
  public int hashCode() {
    HashCodeBuilder hb = new HashCodeBuilder(1409, 1411);

    hb.append(this.dataset);
    hb.append(this.recordset);
    hb.append(this.succeed);
    hb.append(this.message);

    return hb.toHashCode();
  }

  /**
   * The superclass is SpatialAnalystResult, not Object, so this defers to its equals before the
   * fields are compared.
   */
  private boolean preEqual(Object obj)
  {
    return (DatasetSpatialAnalystResult.class.getSuperclass().equals(Object.class)) || (super.equals(obj));
  }

  private boolean equalTo(Object obj) {
    Object defaultObj = null;
    if (!(obj instanceof DatasetSpatialAnalystResult)) {
      return false;
    }

    DatasetSpatialAnalystResult memberData = (DatasetSpatialAnalystResult)obj;

    EqualsBuilder eb = new EqualsBuilder();

    eb.append(this.dataset, memberData.dataset);

    eb.append(this.recordset, memberData.recordset);

    eb.append(this.succeed, memberData.succeed);
    eb.append(this.message, memberData.message);

    return eb.isEquals();
  }
}
