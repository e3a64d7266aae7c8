/*
 * Describes a turn table: the datasource and dataset that hold it, and which of its fields hold
 * the turn node, the from edge, the to edge and the weights. The copy constructor gives the new
 * setting its own weight-field array. Equals and hashCode cover all six fields, with the weight
 * array compared element by element.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

class TurnTableSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	private static ResourceManager resource = new ResourceManager("resource/IServer2");

	/**
	 * 转向表"被限制转向点"字段名
	 */
	public String turnNodeIDField;
	/**
	 * 转向表"初始转弧"字段名
	 */
	public String turnFromEdgeIDField;
	/**
	 * 转向表"目标转弧"字段名
	 */
	public String turnToEdgeIDField;
	/**
	 * 存储权值信息字段名的数组
	 */
	public String[] turnWeightFields;
	/**
	 * 转向表数据集名称
	 */
	public String turnDatasetName;
	/**
	 * 转向表所属的数据源名称
	 */
	public String turnDataSourceName;

	/**
	 * Leaves every field null.
	 */
	public TurnTableSetting() {
		// 空构造函数
	}

	/**
	 * TurnTableSetting的拷贝构造函数
	 *
	 * @param turnTableSetting 被拷贝的转向表设置
	 */
	public TurnTableSetting(TurnTableSetting turnTableSetting) {
		if (turnTableSetting == null) {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.TURNTABLESETTING_CONSTRUCTOR_ARGUMENT_NULL));
		}
		turnFromEdgeIDField = turnTableSetting.turnFromEdgeIDField;
		turnToEdgeIDField = turnTableSetting.turnToEdgeIDField;
		turnNodeIDField = turnTableSetting.turnNodeIDField;
		turnDatasetName = turnTableSetting.turnDatasetName;
		turnDataSourceName = turnTableSetting.turnDataSourceName;
		// A null weight array stays null in the copy. Otherwise a new array of the same length is
		// filled, so replacing an entry in one setting's array does not change the other's.
		if (turnTableSetting.turnWeightFields != null) {
			int length = turnTableSetting.turnWeightFields.length;
			turnWeightFields = new String[length];
			for (int i = 0; i < length; i++) {
				turnWeightFields[i] = turnTableSetting.turnWeightFields[i];
			}
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TurnTableSetting)) {
			return false;
		}
		TurnTableSetting another = (TurnTableSetting) obj;
		// EqualsBuilder compares the String arrays by content. Two settings with separate arrays
		// both holding {"a","b"} are equal, while {"b","a"} is not.
		return new EqualsBuilder().append(this.turnFromEdgeIDField, another.turnFromEdgeIDField)
				.append(this.turnNodeIDField, another.turnNodeIDField)
				.append(this.turnToEdgeIDField, another.turnToEdgeIDField)
				.append(this.turnWeightFields, another.turnWeightFields)
				.append(this.turnDatasetName, another.turnDatasetName)
				.append(this.turnDataSourceName, another.turnDataSourceName)
				.isEquals();
	}

	@Override
	public int hashCode() {
		// The fields are appended in a different order than in equals, which keeps hashes
		// consistent as long as the same fields are used. Arrays are hashed by content to match
		// equals.
		return new HashCodeBuilder(2843, 2845)
				.append(this.turnDataSourceName)
				.append(this.turnDatasetName)
				.append(this.turnWeightFields)
				.append(this.turnFromEdgeIDField).append(this.turnNodeIDField).append(this.turnToEdgeIDField)
				.toHashCode();
	}
}
