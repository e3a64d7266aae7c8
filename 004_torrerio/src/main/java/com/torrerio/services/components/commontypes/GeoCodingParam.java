/*
 * Holds the inputs of a paged forward geocoding query: the address text, a from/to index window, a
 * result cap, an optional output coordinate system and optional address filters. The copy
 * constructor rejects a null source and builds its own PrjCoordSys and filters array. equals and
 * hashCode both cover all six fields, so parameter objects with the same values match and hash
 * alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的地理编码分块查询类。
 */
public class GeoCodingParam implements Serializable {
	private static final long serialVersionUID = -7084300777796653721L;
	/**
	 * 待查询的地址。
	 */
	public String address;
	
	/**
	 * 查询记录的起点索引。
	 */
	public int fromIndex;
	
	/**
	 * 查询记录的终点索引。
	 */
	public int toIndex;
	/**
	 * 单次请求返回的查询结果最大数。
	 */
	public int maxReturn = -1;
	
	/**
	 * 地理编码结果返回的参照系，可为空代表与请求数据的参照系相同。
	 */
	public PrjCoordSys targetPrj;
	
	/**
	 * 地址过滤条件集合，可为空。
	 */
	public String[] filters;
	
	/**
	 * 默认构造函数。
	 */
	public GeoCodingParam() {
		
	}
	
	/**
	 * 拷贝构造函数。
	 * 
	 * @param param 待拷贝的地址查询参数对象。
	 */
	public GeoCodingParam(GeoCodingParam param) {
		// A null source fails here with a clear message rather than on the first field read.
		if (param == null) {
			throw new IllegalArgumentException("Param cannot be null !");
		}
		this.address = param.address;
		this.fromIndex = param.fromIndex;
		this.toIndex = param.toIndex;
		this.maxReturn = param.maxReturn;
		// The target system is built anew through PrjCoordSys's copy constructor instead of being
		// shared with the source.
		this.targetPrj = new PrjCoordSys(param.targetPrj);
		if (param.filters != null) {
			// Only the array is cloned, so the String elements are shared, which strings allow
			// because they are immutable. A null filters array stays null in the copy.
			this.filters = param.filters.clone();
		}
	}
	
	@Override
	public int hashCode() {
		return new HashCodeBuilder()
				.append(address)
				.append(fromIndex)
				.append(toIndex)
				.append(maxReturn)
				.append(targetPrj)
				.append(filters)
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (null == obj) {
			return false;
		} else if (!(obj instanceof GeoCodingParam)) {
			return false;
		}
		GeoCodingParam lpr = (GeoCodingParam)obj;
		// EqualsBuilder compares the filters arrays element by element, so separate arrays with
		// the same strings count as equal, which matches how hashCode hashes the array contents.
		// The instanceof test lets a subclass instance compare equal.
		return new EqualsBuilder()
				.append(this.fromIndex, lpr.fromIndex)
				.append(this.toIndex, lpr.toIndex)
				.append(this.maxReturn, lpr.maxReturn)
				.append(this.address, lpr.address)
				.append(this.targetPrj, lpr.targetPrj)
				.append(this.filters, lpr.filters)
				.isEquals();
	}
}
