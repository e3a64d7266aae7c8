/*
 * Describes a query on one layer through its name, SQL parameters and join items. The constructors
 * differ in whether sqlParam starts empty or null. The copy constructor rebuilds the nested
 * objects, and equals and hashCode use the same three fields.
 */
package com.torrerio.services.iserver2.commontypes;

import com.torrerio.services.resource.IServer2Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 图层查询参数
 */
class QueryLayerParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private static ResourceManager resource = new ResourceManager(
			"resource/IServer2");

	/**
	 * 查询参数
	 */
    public SqlParam sqlParam;
	/**
	 * 要操作的图层名称
	 */
	public String name;
	/**
	 * 关联关系数组
	 */
	public JoinItem[] joinItems;

	/**
	 * Starts with an empty SqlParam, unlike the name-only constructor, which leaves it null.
	 */
	public QueryLayerParam() {
		this.sqlParam = new SqlParam();
	}

	/**
	 * 构造参数
	 * 
	 * @param queryLayerParam
	 *            参数
	 */
	public QueryLayerParam(QueryLayerParam queryLayerParam) {
		// A null source throws IllegalArgumentException with a localized message. Join items are
		// rebuilt one by one, and null entries stay null at their index. sqlParam stays null when
		// the source's is null.
		if (queryLayerParam != null) {
			this.name = queryLayerParam.name;
			if (queryLayerParam.joinItems != null) {
				this.joinItems = new JoinItem[queryLayerParam.joinItems.length];
				for (int i = 0; i < queryLayerParam.joinItems.length; i++) {
					if (queryLayerParam.joinItems[i] != null) {
						this.joinItems[i] = new JoinItem(
								queryLayerParam.joinItems[i]);
					}
				}
			}
			if(queryLayerParam.sqlParam!=null){
				this.sqlParam = new SqlParam(queryLayerParam.sqlParam);
			}
			
		} else {
			throw new IllegalArgumentException(
					resource.getMessage(IServer2Resource.QUERYLAYERPARAM_CONSTRUCTOR_ARGUMENT_NULL));
		}
	}

	/**
	 * 构造参数
	 * 
	 * @param name
	 *            图层名称
	 */
	public QueryLayerParam(String name) {
		this.name = name;
	}

	/**
	 * 构造参数
	 * 
	 * @param name
	 *            图层名称
	 * @param sql
	 *            属性SQL查询条件
	 */
	public QueryLayerParam(String name, String sql) {
		
		this.name = name;
		// A null sql leaves sqlParam null rather than creating an empty one. Any non-null string,
		// even an empty one, becomes the where clause of a fresh SqlParam.
		if (sql != null) {
			this.sqlParam = new SqlParam();
			this.sqlParam.whereClause = sql;
		}
	}

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}

		if (!(object instanceof QueryLayerParam)) {
			return false;
		}

		QueryLayerParam queryLayerParam = (QueryLayerParam) object;

		return new EqualsBuilder().append(this.name, queryLayerParam.name).append(this.sqlParam, queryLayerParam.sqlParam).append(this.joinItems, queryLayerParam.joinItems).isEquals();
	}

	@Override
	public int hashCode() {
		// Covers the same three fields as equals, with joinItems hashed entry by entry.
		return new HashCodeBuilder(2827, 2829)
				.append(this.name)
				.append(this.joinItems)
				.append(this.sqlParam)
				.toHashCode();
	}

}
