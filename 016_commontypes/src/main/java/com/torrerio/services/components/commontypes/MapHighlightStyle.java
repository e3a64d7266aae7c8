/*
 * Holds three optional Style values, one each for points, lines and regions, behind plain getters
 * and setters. Two instances are equal when all three styles are equal, nulls included, and
 * hashCode mixes the same three fields, so equal objects hash alike; a new style field has to be
 * added to both methods.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 高亮风格。
 */
public class MapHighlightStyle implements Serializable {
	private static final long serialVersionUID = -1002697084233584784L;
	/**
	 * 点风格
	 */
	private Style pointStyle;
	/**
	 * 线风格
	 */
	private Style lineStyle;
	/**
	 * 面风格
	 */
	private Style regionStyle;

	public Style getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(Style pointStyle) {
		this.pointStyle = pointStyle;
	}

	public Style getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(Style lineStyle) {
		this.lineStyle = lineStyle;
	}

	public Style getRegionStyle() {
		return regionStyle;
	}

	public void setRegionStyle(Style regionStyle) {
		this.regionStyle = regionStyle;
	}

	@Override
	public int hashCode() {
		// Any of the three styles may be null; HashCodeBuilder folds a null in as a fixed step, so
		// unset styles still give a stable hash.
		return new HashCodeBuilder(521, 523)
				.append(pointStyle)
				.append(lineStyle)
				.append(regionStyle)
				.toHashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other == null) {
			return false;
		}

		if (other == this) {
			return true;
		}

		if (!(other instanceof MapHighlightStyle)) {
			return false;
		}
		MapHighlightStyle otherMapStyle = (MapHighlightStyle) other;
		return new EqualsBuilder()
				.append(this.pointStyle, otherMapStyle.getPointStyle())
				.append(this.lineStyle, otherMapStyle.getLineStyle())
				.append(this.regionStyle, otherMapStyle.getRegionStyle())
				.isEquals();
	}

}
