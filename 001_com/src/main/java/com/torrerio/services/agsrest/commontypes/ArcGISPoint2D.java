/*
 * Two-dimensional point geometry compared by spatial reference and coordinates.
 */
package com.torrerio.services.agsrest.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * arcgis的二维坐标点描述
 */
public class ArcGISPoint2D extends ArcGISGeometry {

    private static final long serialVersionUID = -1250209129741209642L;

    public double x;
    public double y;

    public ArcGISPoint2D() {
    }
    
    public ArcGISPoint2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

    @Override
    public boolean equals(Object obj) {
        // Base equality first requires a geometry with an equal spatial reference. This check then
        // rules out other geometry kinds before x and y are compared.
        if(!super.equals(obj)){
            return false;
        }
        if(!(obj instanceof ArcGISPoint2D)){
            return false;
        }
        ArcGISPoint2D point2D = (ArcGISPoint2D)obj;
        // EqualsBuilder compares doubles by bit pattern, so 0.0 and -0.0 differ while NaN equals
        // NaN.
        return new EqualsBuilder().append(x,point2D.x).append(y,point2D.y).isEquals();
    }

    @Override
    public int hashCode() {
        // The base hash is folded in alongside x and y, so points that are equal produce equal
        // hashes.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(3212117, 3212119);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(this.x);
        hashCodeBuilder.append(this.y);
        return hashCodeBuilder.toHashCode();
    }
}
