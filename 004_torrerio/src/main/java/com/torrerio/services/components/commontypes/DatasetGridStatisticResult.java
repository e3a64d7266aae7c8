/*
 * Carries the statistics computed for a raster dataset as public fields: mean, median, extremes,
 * standard deviation, variance and the majority and minority value sets. equals and hashCode are
 * defined over all eight fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * <p> 栅格数据集统计结果类，用于获取栅格数据集的统计结果及其最小、最大、平均值等信息。 </p>
 */
public class DatasetGridStatisticResult implements Serializable {

	// ~ Instance fields
	// --------------------------------------------------------
	/**
	 * 返回栅格数据集的平均值。
	 */
	public double average;

	/**
	 * 返回栅格数据集主要值的集合。
	 */
	public double[] majority;

	/**
	 * 返回栅格数据集次要值的集合。
	 */
	public double[] minority;

	/**
	 * 返回栅格数据集的最大值。
	 */
	public double maxValue;

	/**
	 * 返回栅格数据集的中间值
	 */
	public double medianValue;

	/**
	 * 返回栅格数据集的最小值。
	 */
	public double minValue;

	/**
	 * 返回栅格数据集的标准差。
	 */
	public double stdDeviation;

	/**
	 * 返回栅格数据集的方差。
	 */
	public double variance;

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof DatasetGridStatisticResult)) {
			return false;
		}
		DatasetGridStatisticResult result = (DatasetGridStatisticResult) obj;
		EqualsBuilder builder = new EqualsBuilder();

		// The majority and minority arrays are compared element by element rather than by
		// reference, and the doubles through doubleToLongBits, so NaN results compare equal.
		builder.append(this.average, result.average).append(this.majority, result.majority)
				.append(this.minority, result.minority).append(this.maxValue, result.maxValue)
				.append(this.medianValue, result.medianValue).append(this.minValue, result.minValue)
				.append(this.stdDeviation, result.stdDeviation).append(this.variance, result.variance);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		// The arrays are hashed by content to match equals, and both seeds are odd as
		// HashCodeBuilder requires.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(261, 267);
		hashCodeBuilder.append(this.average).append(this.majority).append(this.minority).append(this.maxValue)
				.append(this.medianValue).append(this.minValue).append(this.stdDeviation).append(this.variance);
		return hashCodeBuilder.toHashCode();
	}
}
