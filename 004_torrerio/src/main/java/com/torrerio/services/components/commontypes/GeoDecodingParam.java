/*
 * Holds the inputs of a paged reverse geocoding query: an x/y location, a from/to index window, a
 * result cap, a search radius, an optional output coordinate system and optional filters. The copy
 * constructor rejects a null source and builds its own PrjCoordSys and filters array. equals and
 * hashCode both cover all eight fields, so parameter objects with the same values match and hash
 * alike.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Java 端的反向地理编码分块查询类。
 */
public class GeoDecodingParam implements Serializable {
	private static final long serialVersionUID = 7733004391527201781L;
	/**
	 * 查询地址的经度。
	 */
	public double x;
	
	/**
	 * 查询地址的纬度。
	 */
	public double y;
	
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
	 * 反向地理编码查询半径，默认查询系统设置半径。
	 */
	public double geoDecodingRadius = -1;
	
	/**
	 * 反向地理编码结果返回的参照系，可为空代表与请求数据的参照系相同。
	 */
	public PrjCoordSys targetPrj;
	
	/**
	 * 地址过滤条件集合，可为空。
	 */
	public String[] filters;
	
	/**
	 * 默认构造函数。
	 */
	public GeoDecodingParam() {
		
	}
	
	/**
	 * 拷贝构造函数。
	 *
	 * @param param 待拷贝的反向地址查询参数对象。
	 */
	public GeoDecodingParam(GeoDecodingParam param) {
		// A null source fails here with a clear message rather than on the first field read.
		if (param == null) {
			throw new IllegalArgumentException("Param cannot be null !");
		}
		this.x = param.x;
		this.y = param.y;
		this.fromIndex = param.fromIndex;
		this.toIndex = param.toIndex;
		this.maxReturn = param.maxReturn;
		this.geoDecodingRadius = param.geoDecodingRadius;
		// The target system is built anew through PrjCoordSys's copy constructor instead of being
		// shared with the source.
		this.targetPrj = new PrjCoordSys(param.targetPrj);
		if (param.filters != null) {
			// Only the array is cloned, so the String elements are shared. A null filters array
			// stays null in the copy.
			this.filters = param.filters.clone();
		}
	}
	
	@Override
	public int hashCode() {
		// The fields are hashed in a different order from the one equals uses. This does no harm,
		// because both methods cover the same eight fields, so equal objects still hash alike.
		return new HashCodeBuilder()
				.append(x)
				.append(fromIndex)
				.append(toIndex)
				.append(y)
				.append(targetPrj)
				.append(filters)
				.append(maxReturn)
				.append(geoDecodingRadius)
				.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (null == obj) {
			return false;
		} else if (!(obj instanceof GeoDecodingParam)) {
			return false;
		}
		GeoDecodingParam lpr = (GeoDecodingParam)obj;
		// x, y and geoDecodingRadius are compared by bit pattern, so 0.0 and -0.0 differ. The
		// filters arrays are compared element by element. The instanceof test lets a subclass
		// instance compare equal.
		return new EqualsBuilder()
				.append(this.fromIndex, lpr.fromIndex)
				.append(this.toIndex, lpr.toIndex)
				.append(this.x, lpr.x)
				.append(this.y, lpr.y)
				.append(this.maxReturn, lpr.maxReturn)
				.append(this.targetPrj, lpr.targetPrj)
				.append(this.filters, lpr.filters)
				.append(this.geoDecodingRadius, lpr.geoDecodingRadius)
				.isEquals();
	}
}
