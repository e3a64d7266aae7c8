/*
 * Parameters for clearing cached map data: which map, an optional bounds rectangle, a list of
 * scales, picture width and height, custom parameters and the cache strategy name. The no-argument
 * constructor fills in defaults. The copy constructor copies the scale array and the bounds, so
 * the copy can be edited on its own. equals and hashCode cover all seven fields, with the scale
 * array compared by content.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 清除缓存参数类
 * 
 */
public class ClearCacheParam implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

	/**
	 * 要清除指定地图的名称
	 */
	public String mapName;
	/**
	 * 指定清除缓存范围，Rectangle2D类型数据
	 */
	public Rectangle2D bounds;
	/**
	 * 指定清除缓存比例尺队列
	 */
	public double[] mapScales;

	/**
	 * 指定图片宽度，默认为-1
	 */
	public int picWidth;
	/**
	 * 指定图片高度，默认为-1
	 */
	public int picHeight;

	/**
	 * 自定义参数
	 */
	public String customParams;

	/**
	 * 散列保存的方式，默认为 com.torrerio.services.utility.CacheStrategy
	 */
	public String cacheMode;

	/**
	 * 构造函数
	 */
	public ClearCacheParam() {
		super();
		// -1 is the default for both picture sizes; cacheMode defaults to a fully qualified
		// strategy class name.
		picWidth = -1;
		picHeight = -1;
		cacheMode = "com.torrerio.services.utility.CacheStrategy";
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param rhs
	 *            源 ClearCacheParam
	 */
	public ClearCacheParam(ClearCacheParam rhs) {
		// A null source is reported as IllegalArgumentException with a localized message.
		if(rhs == null){
			throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null", ClearCacheParam.class.getName())); //$NON-NLS-1$
		}	
		// This constructor does not call this(), so every field, defaults included, is taken from
		// rhs.
		this.mapName = rhs.mapName;

		if (rhs.mapScales != null) {
			// Copies the scales into a new array, so editing one object's scales leaves the
			// other's alone; a null array stays null.
			this.mapScales = new double[rhs.mapScales.length];
			for (int i = 0; i < rhs.mapScales.length; i++) {
				this.mapScales[i] = rhs.mapScales[i];
			}
		}
		if (rhs.bounds != null) {
			// Builds a new Rectangle2D from the source bounds instead of sharing the reference;
			// null stays null.
			this.bounds = new Rectangle2D(rhs.bounds);
		}

		this.customParams = rhs.customParams;
		this.cacheMode = rhs.cacheMode;
		this.picWidth = rhs.picWidth;
		this.picHeight = rhs.picHeight;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// HashCodeBuilder hashes mapScales by content, which matches the element-wise array
		// comparison in equals.
		return new HashCodeBuilder(1, 3).append(this.mapName).append(this.bounds).append(this.mapScales)
				.append(this.picHeight).append(this.picWidth).append(this.customParams).append(this.cacheMode)
				.toHashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// Uses instanceof, unlike Camera's exact class check, so a subclass instance with the same
		// field values counts as equal.
		if (!(obj instanceof ClearCacheParam)) {
			return false;
		}
		ClearCacheParam cacParam = (ClearCacheParam) obj;
		return new EqualsBuilder().append(this.mapName, cacParam.mapName).append(this.bounds, cacParam.bounds)
				.append(this.mapScales, cacParam.mapScales).append(this.picHeight, cacParam.picHeight)
				.append(this.picWidth, cacParam.picWidth).append(this.customParams, cacParam.customParams)
				.append(this.cacheMode, cacParam.cacheMode).isEquals();
	}
}
