/*
 * Holds the result options of an overlay analysis: the fields carried over from the source and
 * operating datasets, how result data is returned, and the tolerance. The copy constructor builds
 * new field arrays and a new return option from the source. equals is split into a superclass step
 * and a field step, and the field step compares the same four fields that hashCode uses.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <br>
 * Description: 叠加分析操作中结果数据集的相关设置类
 */
public class DatasetOverlayResultSetting implements Serializable {

  private static final long serialVersionUID = 1L;

  // ~ Static fields/initializers
  // ---------------------------------------------
  private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

  // ~ Instance fields
  // --------------------------------------------------------

  /**
   * 从源对象继承给结果数字段
   */
  public String[] sourceDatasetFields;

  /**
   * 从操作对象继承给结果数字段
   */
  public String[] operateDatasetFields;

  /**
   * 结果集数据返回选项设置
   */
  public DataReturnOption dataReturnOption = new DataReturnOption();

  /**
   * 叠加分析的精度。
   */
  public double tolerance;

  // ~ Constructors
  // -----------------------------------------------------------

  /**
   * 默认构造函数
   */
  public DatasetOverlayResultSetting() {
  }

  /**
   * 通过传进该参数为已存在的 DatasetOverlayResultSetting 实例来初始化新创建的 DatasetOverlayResultSetting 实例，新创建的实例称为对原来的实例的副本。
   * 
   * @param datasetOverlayResultSetting
   *            已存在的 DatasetOverlayResultSetting 实例。
   */
  public DatasetOverlayResultSetting(DatasetOverlayResultSetting datasetOverlayResultSetting) {
    // A null source is rejected with a localized message rather than failing on the first field
    // read.
    if (datasetOverlayResultSetting == null) {
      throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
          DatasetOverlayResultSetting.class.getName()));
    }
    if (datasetOverlayResultSetting.sourceDatasetFields != null) {
      // The new array has the source length and holds the same strings at the same positions; null
      // entries stay null because a new String array starts filled with null.
      this.sourceDatasetFields = new String[datasetOverlayResultSetting.sourceDatasetFields.length];
      for (int i = 0; i < this.sourceDatasetFields.length; i++) {
        if (datasetOverlayResultSetting.sourceDatasetFields[i] != null) {
          this.sourceDatasetFields[i] = datasetOverlayResultSetting.sourceDatasetFields[i];
        }
      }
    }
    if (datasetOverlayResultSetting.operateDatasetFields != null) {
      this.operateDatasetFields = new String[datasetOverlayResultSetting.operateDatasetFields.length];
      for (int i = 0; i < this.operateDatasetFields.length; i++) {
        if (datasetOverlayResultSetting.operateDatasetFields[i] != null) {
          this.operateDatasetFields[i] = datasetOverlayResultSetting.operateDatasetFields[i];
        }
      }
    }
    if (datasetOverlayResultSetting.dataReturnOption != null) {
      // The return option gets its own instance from the DataReturnOption copy constructor. If the
      // source holds null, the default instance made by the field initializer is kept, so the copy
      // holds a default option where the source held none.
      this.dataReturnOption = new DataReturnOption(datasetOverlayResultSetting.dataReturnOption);
    }
    this.tolerance = datasetOverlayResultSetting.tolerance;
  }

  /*
   * (non-Javadoc)比较两个 DatasetOverlayResultSetting 实例是否相等
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Identity returns true at once. A null obj passes preEqual and is then rejected by the
    // instanceof check in equalTo.
    return (obj == this) || (preEqual(obj) && equalTo(obj));
  }

  private boolean preEqual(Object obj) {
    // The superclass is Object, so this is true without calling super.equals, which would only
    // compare identity.
    return DatasetOverlayResultSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
  }

  private boolean equalTo(Object objToEqual) {
    if (!(objToEqual instanceof DatasetOverlayResultSetting)) {
      return false;
    }

    DatasetOverlayResultSetting datasetOverlayResultSetting = (DatasetOverlayResultSetting) objToEqual;
    EqualsBuilder builder = new EqualsBuilder();
    // The field arrays are compared element by element. tolerance is compared through
    // doubleToLongBits, so 0.0 and -0.0 count as different.
    builder.append(this.sourceDatasetFields, datasetOverlayResultSetting.sourceDatasetFields);
    builder.append(this.operateDatasetFields, datasetOverlayResultSetting.operateDatasetFields);
    builder.append(this.dataReturnOption, datasetOverlayResultSetting.dataReturnOption);
    builder.append(this.tolerance, datasetOverlayResultSetting.tolerance);
    return builder.isEquals();
  }

  /*
   * (non-Javadoc)用于生成 DatasetOverlayResultSetting 实例的 Hash 值。
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // The four fields from equalTo are hashed in the same order, arrays by content; both seeds are
    // odd as HashCodeBuilder requires.
    HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1401, 1403);
    hashCodeBuilder.append(this.sourceDatasetFields);
    hashCodeBuilder.append(this.operateDatasetFields);
    hashCodeBuilder.append(this.dataReturnOption);
    hashCodeBuilder.append(this.tolerance);
    return hashCodeBuilder.toHashCode();
  }
}
