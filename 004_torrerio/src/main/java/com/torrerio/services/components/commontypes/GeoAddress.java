/*
 * Holds one geocoding result, with value equality over all four fields: the administrative
 * filters, the address text, the location and a confidence score.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 地名地址信息<br/>
 * 返回某行政区划下的指定地名地址信息，如：北京市海淀区的中关村大街这个地址在对应的地名库下的地名地址信息。这里的行政区划名称就是filter，也可以理解为是支持查询的地名地址Filter，filters表示获取到与该地名地址相关的所有信息。而查询得到的score就是该地名地址可信程度，即可靠性。
 *
 */
public class GeoAddress implements Serializable {
	/**
	序列化ID
	 */
	private static final long serialVersionUID = 3164750645277286738L;

	/**
	地址对应的行政区划
	 */
	public String[] filters;
	/**
	地址信息
	 */
	public String address;
	/**
	查询的地址对应的地理位置
	 */
	public Point2D location;
	/**
	地址查询的可信度
	 */
	public double score;


	@Override
	public int hashCode() {
		// Uses HashCodeBuilder's default seeds. filters is hashed by its contents, which matches
		// the element-wise array check in equals.
		return new HashCodeBuilder().append(this.filters).append(this.address).append(this.location)
				.append(this.score).toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class match means a subclass instance is never equal to a GeoAddress.
		if (getClass() != obj.getClass()) {
			return false;
		}
		GeoAddress other = (GeoAddress) obj;
		// score is compared by its double bit pattern, so NaN matches NaN, and filters is compared
		// element by element in order.
		return new EqualsBuilder().append(this.filters, other.filters).append(this.address, other.address)
				.append(this.location,other.location).append(this.score,other.score).isEquals();
	}



}
