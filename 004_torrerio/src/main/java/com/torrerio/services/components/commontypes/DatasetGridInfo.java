/*
 * Extends the general dataset description with raster grid details: block size, pixel dimensions,
 * value range, no-data value and pixel format. The copy constructor copies every base field
 * through DatasetInfo, while copy() sets the base fields one by one. equals and hashCode layer the
 * grid fields over the base class result.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> 栅格数据集信息类。</p>
 */
public class DatasetGridInfo extends DatasetInfo {

	private static final long serialVersionUID = 8166228378456527819L;

	// ~ Instance fields
	// --------------------------------------------------------

	/**
	 * 数据集图像块的大小。
	 */
	public int blockSize;
	/**
	 * 数据集栅格数据的高度。
	 */
	public int height;
	/**
	 * 数据集图像的宽度。
	 */
	public int width;

	/**
	 * 栅格数据的最小值。
	 */
	public double minValue;

	/**
	 * 栅格数据的最大值
	 */
	public double maxValue;

	/**
	 * 栅格数据的无数据值
	 */
	public double noValue;

	/**
	 * 像素格式.
	 */
	public PixelFormat pixelFormat;

	/**
	 * 默认构造函数，一般用于序列化，初始不分配内存空间。
	 */
	public DatasetGridInfo() {
	}

	/**
	 * 通过传进该参数为已存在的 DatasetGridInfo 实例来初始化新创建的 DatasetGridInfo 实例，新创建的实例称为对原来的实例的副本。
	 * 
	 * @param datasetGridInfo
	 *            已存在的 DatasetGridInfo 实例。
	 */
	public DatasetGridInfo(DatasetGridInfo datasetGridInfo) {
		// The base constructor throws IllegalArgumentException on a null argument, so the field
		// reads below never see null.
		super(datasetGridInfo);
		this.blockSize = datasetGridInfo.blockSize;
		this.height = datasetGridInfo.height;
		this.width = datasetGridInfo.width;
		this.minValue = datasetGridInfo.minValue;
		this.maxValue = datasetGridInfo.maxValue;
		this.noValue = datasetGridInfo.noValue;
		this.pixelFormat = datasetGridInfo.pixelFormat;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DatasetGridInfo)) {
			return false;
		}
		DatasetGridInfo info = (DatasetGridInfo) obj;
		EqualsBuilder builder = new EqualsBuilder();
		// appendSuper folds in the DatasetInfo comparison first; doubles are compared through
		// Double.doubleToLongBits, so a NaN noValue equals another NaN while 0.0 and -0.0 differ.
		builder.appendSuper(super.equals(obj)).append(this.blockSize, info.blockSize)
				.append(this.height, info.height).append(this.width, info.width).append(this.minValue, info.minValue)
				.append(this.maxValue, info.maxValue).append(this.noValue, info.noValue).append(this.pixelFormat, info.pixelFormat);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires; the base hash is appended first so that
		// base fields also shape the result.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(265, 267);
		hashCodeBuilder.append(super.hashCode()).append(this.blockSize).append(this.height).append(this.width).append(this.minValue)
				.append(this.maxValue).append(this.noValue).append(this.pixelFormat);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public DatasetInfo copy() {
		// Only the DatasetInfo fields listed below and the grid fields are set.
		// datasourceConnectionInfo and schema stay null.
		DatasetGridInfo cloneDatasetGridInfo = new DatasetGridInfo();
		cloneDatasetGridInfo.name = this.name;
		cloneDatasetGridInfo.type = this.type;
		cloneDatasetGridInfo.dataSourceName = this.dataSourceName;
		if (this.bounds != null) {
			// bounds and prjCoordSys get new objects from their copy constructors instead of
			// sharing this instance's objects, and a null value stays null in the clone; the
			// remaining fields are primitives or shared references.
			cloneDatasetGridInfo.bounds = new Rectangle2D(this.bounds);
		}
		cloneDatasetGridInfo.description = this.description;
		cloneDatasetGridInfo.encodeType = this.encodeType;
		cloneDatasetGridInfo.isReadOnly = this.isReadOnly;
		if (this.prjCoordSys != null) {
			cloneDatasetGridInfo.prjCoordSys = new PrjCoordSys(this.prjCoordSys);
		}
		cloneDatasetGridInfo.tableName = this.tableName;
		cloneDatasetGridInfo.blockSize = this.blockSize;
		cloneDatasetGridInfo.height = this.height;
		cloneDatasetGridInfo.width = this.width;
		cloneDatasetGridInfo.minValue = this.minValue;
		cloneDatasetGridInfo.maxValue = this.maxValue;
		cloneDatasetGridInfo.noValue = this.noValue;
		cloneDatasetGridInfo.pixelFormat = this.pixelFormat;
		return cloneDatasetGridInfo;
	}
}
