/*
 * Carries the inputs for locating a map snapshot: datasource and dataset names, bounds, a viewer
 * rectangle, an output format, a coordinate system and a dynamic-projection flag. The copy
 * constructor rebuilds bounds, viewer and prjCoordSys as new objects and assigns the other fields
 * directly. equals and hashCode both cover all seven fields.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 根据数据集或者地图参数定位，得到地图参数，用于获取快照使用
 *
 *
 */

public class SimpleMapParameter {
	public String datasourceName;
	public String datasetName = null;
	public Rectangle2D bounds;
	public Rectangle viewer;
	public OutputFormat format;
	public PrjCoordSys prjCoordSys;
	public boolean dynamicProjection;

	public SimpleMapParameter() {
	}

	public SimpleMapParameter(SimpleMapParameter simpleMapParameter) {
		// A null source raises IllegalArgumentException; null bounds, viewer or prjCoordSys in the
		// source stay null in the copy.
		if (null == simpleMapParameter) {
			throw new IllegalArgumentException();
		}

		this.datasourceName = simpleMapParameter.datasourceName;
		this.datasetName = simpleMapParameter.datasetName;
		if (null != simpleMapParameter.bounds) {
			this.bounds = new Rectangle2D(simpleMapParameter.bounds);
		}
		if (null != simpleMapParameter.viewer) {
			this.viewer = new Rectangle(simpleMapParameter.viewer);
		}
		if (null != simpleMapParameter.prjCoordSys) {
			this.prjCoordSys = new PrjCoordSys(simpleMapParameter.prjCoordSys);
		}
		this.dynamicProjection = simpleMapParameter.dynamicProjection;
		// format is assigned, not rebuilt, so both objects refer to the same OutputFormat value.
		this.format = simpleMapParameter.format;
	}

	@Override
    public boolean equals(Object obj) {
        return ((this == obj) || (preEqual(obj) && equalTo(obj)));// NOPMD
    }

    private boolean preEqual(Object obj) {
        // Always true here because the direct superclass is Object, leaving the decision to
        // equalTo.
        return SimpleMapParameter.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object anObject) {//NOPMD
        if (!(anObject instanceof SimpleMapParameter)) {
            return false;
        }
        SimpleMapParameter actual = (SimpleMapParameter) anObject;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.datasourceName, actual.datasourceName);
        builder.append(this.datasetName, actual.datasetName);
        // These object fields are compared through their own equals, so whether a copy equals its
        // source depends on Rectangle2D, Rectangle and PrjCoordSys comparing by value.
        builder.append(this.bounds, actual.bounds);
        builder.append(this.viewer, actual.viewer);
        builder.append(this.format, actual.format);
        builder.append(this.prjCoordSys, actual.prjCoordSys);
        builder.append(this.dynamicProjection, actual.dynamicProjection);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Both seeds are odd, as HashCodeBuilder requires. The fields are appended in a different
        // order than in equalTo, which only affects the resulting number.
        HashCodeBuilder builder = new HashCodeBuilder(12913, 12915);
        builder.append(this.datasourceName);
        builder.append(this.datasetName);
        builder.append(this.bounds);
        builder.append(this.viewer);
        builder.append(this.format);
        builder.append(this.dynamicProjection);
        builder.append(this.prjCoordSys);
        return builder.toHashCode();
    }
}
