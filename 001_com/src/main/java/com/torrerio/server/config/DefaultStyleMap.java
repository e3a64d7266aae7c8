/*
 * Holds one default style entry: the base map name, the published map name and the CartoCSS of its
 * thematic style. The copy constructor copies the three strings, and equals and hashCode compare
 * and hash exactly those three fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 默认样式配置
 * 
 */
public class DefaultStyleMap {
	/**
	 * 发布到 iServer 上的地图对应的基本地图，包含地图名称，例如：World
	 */
	public String basicMapName;
	/**
	 * 发布到 iServer 上地图服务的名称，例如：Capitals@World
	 */
	public String mapName;
	/**
	 * 专题图样式对应的 CartoCSS
	 */
	public String mapCartoCSS;

	/**
	 * 默认构造函数
	 */
	public DefaultStyleMap() {
	}

	/**
	 * 拷贝构造函数
	 * 
	 * @param other
	 *            需要拷贝的对象
	 */
	public DefaultStyleMap(DefaultStyleMap other) {
		// A null source gives an object with all three fields null, which equals any other
		// instance whose fields are all null.
		if (other != null) {
			this.basicMapName = other.basicMapName;
			this.mapName = other.mapName;
			this.mapCartoCSS = other.mapCartoCSS;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof DefaultStyleMap)) {
			return false;
		}
		DefaultStyleMap other = (DefaultStyleMap) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.basicMapName, other.basicMapName)
				.append(this.mapName, other.mapName)
				.append(this.mapCartoCSS, other.mapCartoCSS);

		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(1400000067,
				1400000069);
		builder.append(this.basicMapName).append(this.mapName)
				.append(this.mapCartoCSS);
		return builder.toHashCode();
	}

}
