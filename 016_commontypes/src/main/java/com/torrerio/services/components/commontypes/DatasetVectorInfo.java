/*
 * Extends the dataset description with vector details: a file-cache flag, a character set and a
 * record count. Copying, equality and hashing each run the superclass version first and then add
 * these three fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DatasetVectorInfo extends DatasetInfo
{
  private static final long serialVersionUID = 1L;
  public boolean isFileCache;

  public Charset charset;

  public int recordCount;

  public DatasetVectorInfo()
  {
  }

  public DatasetVectorInfo(DatasetVectorInfo datasetVectorInfo)
  {
    super(datasetVectorInfo);
    // The charset reference is assigned as is rather than duplicated.
    this.isFileCache = datasetVectorInfo.isFileCache;
    this.recordCount = datasetVectorInfo.recordCount;
    this.charset = datasetVectorInfo.charset;
  }

  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DatasetVectorInfo)) {
      return false;
    }
    DatasetVectorInfo other = (DatasetVectorInfo)obj;
    EqualsBuilder eb = new EqualsBuilder();
    // appendSuper makes the result false whenever DatasetInfo's own comparison fails, before the
    // three local fields are checked.
    eb.appendSuper(super.equals(obj));
    eb.append(this.isFileCache, other.isFileCache);
    eb.append(this.recordCount, other.recordCount);
    eb.append(this.charset, other.charset);
    return eb.isEquals();
  }

  public int hashCode()
  {
    HashCodeBuilder builder = new HashCodeBuilder(265, 267);
    builder.append(super.hashCode());
    builder.append(this.isFileCache);
    builder.append(this.recordCount);
    builder.append(this.charset);
    return builder.toHashCode();
  }

  /**
   * Returns a DatasetVectorInfo typed as DatasetInfo, so callers copying through the base type
   * keep the vector fields.
   */
  public DatasetInfo copy()
  {
    return new DatasetVectorInfo(this);
  }
}
