/*
 * Holds the result options of a three-dimensional spatial analysis: the fields carried over from
 * the source and operating datasets and how result data is returned. The copy constructor builds
 * new field arrays and a new return option from the source. equals short-circuits on identity and
 * then compares the three fields by content, and hashCode uses the same three fields.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <br>
 * @description GeoTIN三维空间分析操作中结果数据集的相关设置类
 */
public class DatasetSpatialAnalyst3DResultSetting implements Serializable {

	/**
	 * 序列化id
	 */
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

	// ~ Constructors
	// -----------------------------------------------------------

	/**
	 * 默认构造函数
	 */
	public DatasetSpatialAnalyst3DResultSetting() {
	}

	/**
	 * 通过传进该参数为已存在的 DatasetSpatialAnalyst3DResultSetting 实例来初始化新创建的 DatasetSpatialAnalyst3DResultSetting 实例，新创建的实例称为对原来的实例的副本。
	 * 
	 * @param datasetSpatialAnalyst3DResultSetting
	 *            已存在的 DatasetSpatialAnalyst3DResultSetting 实例。
	 */
	public DatasetSpatialAnalyst3DResultSetting(DatasetSpatialAnalyst3DResultSetting datasetSpatialAnalyst3DResultSetting) {
		// A null source is rejected with a localized message from the commontypes resource.
		if (datasetSpatialAnalyst3DResultSetting == null) {
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",DatasetSpatialAnalyst3DResultSetting.class.getName()));
		}
		if (datasetSpatialAnalyst3DResultSetting.sourceDatasetFields != null) {
			// A new array of the same length receives the source's strings position by position,
			// so later changes to either array leave the other untouched.
			this.sourceDatasetFields = new String[datasetSpatialAnalyst3DResultSetting.sourceDatasetFields.length];
			for (int i = 0; i < this.sourceDatasetFields.length; i++) {
				if (datasetSpatialAnalyst3DResultSetting.sourceDatasetFields[i] != null) {
					this.sourceDatasetFields[i] = datasetSpatialAnalyst3DResultSetting.sourceDatasetFields[i];
				}
			}
		}
		if (datasetSpatialAnalyst3DResultSetting.operateDatasetFields != null) {
			this.operateDatasetFields = new String[datasetSpatialAnalyst3DResultSetting.operateDatasetFields.length];
			for (int i = 0; i < this.operateDatasetFields.length; i++) {
				if (datasetSpatialAnalyst3DResultSetting.operateDatasetFields[i] != null) {
					this.operateDatasetFields[i] = datasetSpatialAnalyst3DResultSetting.operateDatasetFields[i];
				}
			}
		}
		// If the source's return option is null, the copy keeps the default instance from the
		// field initializer rather than null, so the copy holds a default option where the source
		// held none.
		if (datasetSpatialAnalyst3DResultSetting.dataReturnOption != null) {
			this.dataReturnOption = new DataReturnOption(datasetSpatialAnalyst3DResultSetting.dataReturnOption);
		}
	}

	/*
	 * (non-Javadoc)比较两个 DatasetSpatialAnalyst3DResultSetting 实例是否相等
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Returns true on identity; otherwise both the superclass step and the field step must
		// pass, and null fails in equalTo.
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}

	private boolean preEqual(Object obj) {
		// With Object as the superclass this test is always true, so super.equals is never
		// reached.
		return DatasetSpatialAnalyst3DResultSetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean equalTo(Object objToEqual) {
		if (!(objToEqual instanceof DatasetSpatialAnalyst3DResultSetting)) {
			return false;
		}

		DatasetSpatialAnalyst3DResultSetting datasetSpatialAnalyst3DResultSetting = (DatasetSpatialAnalyst3DResultSetting) objToEqual;
		EqualsBuilder builder = new EqualsBuilder();
		// Arrays are compared by content, so two settings with distinct arrays holding equal names
		// are equal.
		builder.append(this.sourceDatasetFields, datasetSpatialAnalyst3DResultSetting.sourceDatasetFields);
		builder.append(this.operateDatasetFields, datasetSpatialAnalyst3DResultSetting.operateDatasetFields);
		builder.append(this.dataReturnOption, datasetSpatialAnalyst3DResultSetting.dataReturnOption);
		return builder.isEquals();
	}

	/*
	 * (non-Javadoc)用于生成 DatasetSpatialAnalyst3DResultSetting 实例的 Hash 值。
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the same three fields as equalTo, in the same order, with odd seeds as
		// HashCodeBuilder requires, so equal settings hash alike.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1401, 1403);
		hashCodeBuilder.append(this.sourceDatasetFields);
		hashCodeBuilder.append(this.operateDatasetFields);
		hashCodeBuilder.append(this.dataReturnOption);
		return hashCodeBuilder.toHashCode();
	}
}
