/*
 * One join: the foreign table or vector dataset name, the join condition text and the join type.
 * Constructors that take no type use INNERJOIN, and the copy constructor rejects null. equals
 * compares all three fields, and hashCode hashes the type by its name.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 *         <p>
 *         关联项信息，用于存放用于关联的外表或矢量数据集名称及关联操作和类型。 例如：若要将外表 T_sisterl1 中的所有 STR 字段对象作为属性连接到接收对象 T_sister5
 *         的SmRID中，输入如下参数： foreignTableName = T_sisterl1 joinFilter = T_sister5.SmRID=T_sisterl1.STR
 *         joinType = INNERJOIN 注意： 若外表为 DBF 文件则必须带后缀名，如果用于关联的表是矢量数据集则不需要后缀。
 *         </p>
 */
public class JoinItem implements Serializable {
	private static final long serialVersionUID = 5809498802895262117L;
	private static final ResourceManager resource = ResourceManager.getCommontypesResource();
	/** 需要连接的外表或矢量数据集名称 */
	public String foreignTableName;

	/** 连接查询操作，eg: smid=foreignsmid */
	public String joinFilter;

	/** 包含 INNERJOIN, LEFTJOIN */
	public JoinType joinType;

	public JoinItem() {
		// Defaults to INNERJOIN, as the two-argument constructor does. The three-argument one
		// takes the type as given, including null.
		joinType = JoinType.INNERJOIN;
	}

	public JoinItem(String foreignTableName, String joinFilter, JoinType joinType) {
		this.foreignTableName = foreignTableName;
		this.joinFilter = joinFilter;
		this.joinType = joinType;
	}

	public JoinItem(String foreignTableName, String joinFilter) {
		this.foreignTableName = foreignTableName;
		this.joinFilter = joinFilter;
		this.joinType = JoinType.INNERJOIN;
	}

	public JoinItem(JoinItem joinItem) {
		// Null fails with IllegalArgumentException, with its message looked up by key and this
		// class's name passed in.
		if (joinItem == null) {
			throw new IllegalArgumentException(resource.getMessage("constructor.argument.null", JoinItem.class.getName()));
		}
		this.foreignTableName = joinItem.foreignTableName;
		this.joinFilter = joinItem.joinFilter;
		this.joinType = joinItem.joinType;
	}

	@Override
	public boolean equals(Object val) {
		if (val == null) {
			return false;
		}

		if (val == this) {
			return true;
		}

		if (!(val instanceof JoinItem)) {
			return false;
		}

		JoinItem item = (JoinItem) val;
		return new EqualsBuilder().append(this.foreignTableName, item.foreignTableName)
				.append(this.joinFilter, item.joinFilter).append(this.joinType, item.joinType).isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(31, 33).append(this.foreignTableName).append(this.joinFilter);
		if (this.joinType != null) {
			// A name string's hash is the same in every JVM, unlike an enum constant's
			// identity-based hash. A null type appends nothing, so only the two strings count.
			builder.append(this.joinType.name());
		}

		return builder.toHashCode();
	}
}
