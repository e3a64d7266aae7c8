/*
 * Serializable holder of summary statistics for a grid dataset: scalar values plus arrays of
 * majority and minority values. equals and hashCode are both based on the field values.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 栅格数据集的统计值信息。
 *
 */
public class DatasetGridStatisticResult implements Serializable {

    /**
     * 构造函数。
     */
    public DatasetGridStatisticResult() {
    }

    /**
     * 平均值
     */
    public double average;

    /**
     * 众数
     */
    public double[] majority;

    /**
     * 最少数
     */
    public double[] minority;

    /**
     * 最大值
     */
    public double maxValue;

    /**
     * 中间值
     */
    public double medianValue;

    /**
     * 最小值
     */
    public double minValue;

    /**
     * 标准偏差
     */
    public double stdDeviation;

    /**
     * 方差
     */
    public double variance;

    /**
     * The null, self and type checks run before the field comparison.
     */
    @Override
    public boolean equals(Object other) {
        if (other == null) {
            return false;
        }

        if (other == this) {
            return true;
        }

        if (!(other instanceof DatasetGridStatisticResult)) {
            return false;
        }

        DatasetGridStatisticResult rhs = (DatasetGridStatisticResult) other;

        // Doubles compare by their long bits, so NaN equals NaN. The majority and minority arrays
        // compare element by element, and two null arrays count as equal.
        return new EqualsBuilder().append(average, rhs.average)
                .append(majority, rhs.majority).append(minority, rhs.minority)
                .append(maxValue, rhs.maxValue).append(medianValue, rhs.medianValue).append(minValue, rhs.minValue)
                .append(stdDeviation, rhs.stdDeviation).append(variance, rhs.variance).isEquals();
    }

    /**
     * Hashes the same eight fields that equals uses, with arrays hashed by their contents, so
     * equal results share a hash.
     */
    @Override
    public int hashCode() {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(261, 267)
                .append(average)
                .append(majority).append(minority)
                .append(maxValue).append(medianValue).append(minValue)
                .append(stdDeviation).append(variance).toHashCode();
    }


}
