/*
 * Holds the settings for the result of an overlay between two datasets: a return option, a
 * tolerance and one list of field names per dataset. The copy constructor builds a new object with
 * its own arrays and its own return option. equals and hashCode both read the same four fields, so
 * two copies made this way compare equal and hash alike.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class DatasetOverlayResultSetting
  implements Serializable
{
  private static final long serialVersionUID = 1L;

  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  /**
   * Starts non-null, so a freshly built setting has a return option; the copy constructor keeps
   * this default when the source's option is null.
   */
  public DataReturnOption dataReturnOption = new DataReturnOption();

  public double tolerance;

  public String[] sourceDatasetFields;

  public String[] operateDatasetFields;

  public DatasetOverlayResultSetting()
  {
  }

  public DatasetOverlayResultSetting(DatasetOverlayResultSetting otherData)
  {
    if (otherData == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", DatasetOverlayResultSetting.class.getName()));
    }

    // Each array is copied element by element into a new array of the same length; null entries
    // stay null, so a source of {"A", null} gives a copy of {"A", null}.
    if (otherData.sourceDatasetFields != null) {
      this.sourceDatasetFields = new String[otherData.sourceDatasetFields.length];
      for (int i = 0; i < this.sourceDatasetFields.length; i++) {
        if (otherData.sourceDatasetFields[i] != null) {
          this.sourceDatasetFields[i] = new String(otherData.sourceDatasetFields[i]);
        }
      }
    }
    if (otherData.operateDatasetFields != null) {
      this.operateDatasetFields = new String[otherData.operateDatasetFields.length];
      for (int i = 0; i < this.operateDatasetFields.length; i++) {
        if (otherData.operateDatasetFields[i] != null) {
          this.operateDatasetFields[i] = new String(otherData.operateDatasetFields[i]);
        }
      }
    }
    // A new DataReturnOption is built from the source's rather than sharing the same object.
    if (otherData.dataReturnOption != null) {
      this.dataReturnOption = new DataReturnOption(otherData.dataReturnOption);
    }
    this.tolerance = otherData.tolerance;
  }

  public boolean equals(Object obj)
  {
    if (obj == this)
      return true;
    return (preEqual(obj)) && (equalTo(obj));
  }

  /**
   * The superclass of this class is Object, so the first test is true and super.equals is never
   * reached.
   */
  private boolean preEqual(Object obj)
  {
    return (DatasetOverlayResultSetting.class.getSuperclass().equals(Object.class)) || (super.equals(obj));
  }

  private boolean equalTo(Object obj) {
    Object defaultObj = null;
    if (!(obj instanceof DatasetOverlayResultSetting)) {
      return false;
    }

    DatasetOverlayResultSetting memberData = (DatasetOverlayResultSetting)obj;

    EqualsBuilder eb = new EqualsBuilder();

    // EqualsBuilder compares the field arrays element by element, so two settings with the same
    // names in the same order are equal even when the arrays are distinct objects.
    eb.append(this.sourceDatasetFields, memberData.sourceDatasetFields);
    eb.append(this.operateDatasetFields, memberData.operateDatasetFields);
    eb.append(this.dataReturnOption, memberData.dataReturnOption);

    eb.append(this.tolerance, memberData.tolerance);

    return eb.isEquals();
  }

  public int hashCode()
  {
    // Hashes the same four fields that equalTo compares; arrays are hashed by their contents, not
    // their identity.
    HashCodeBuilder hb = new HashCodeBuilder(1401, 1403);

    hb.append(this.sourceDatasetFields);
    hb.append(this.operateDatasetFields);
    hb.append(this.dataReturnOption);
    hb.append(this.tolerance);

    return hb.toHashCode();
  }
}
