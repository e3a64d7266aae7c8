/*
 * Serializable request parameters naming a map, its layers, a style type and a tile output type,
 * with equals and hashCode over all four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorStyleParameter implements Serializable{
	private static final long serialVersionUID = 1L;

	public String mapName;
	public String[] layerNames;
	public VectorStyleType type;
	/**
	 * Defaults to ViewBounds with the no-argument constructor. The four-argument constructor
	 * overwrites it, even with null.
	 */
	public TileOutputType tileURLTemplate = TileOutputType.ViewBounds;

	public VectorStyleParameter() {
		super();
	}

	public VectorStyleParameter(String mapName, String[] layerNames, VectorStyleType type, TileOutputType tileURLTemplate) {
		this.mapName = mapName;
		// The caller's array is stored as given, so later changes to that array show through this
		// object.
		this.layerNames = layerNames;
		this.type = type;
		this.tileURLTemplate = tileURLTemplate;
	}

    @Override
    public int hashCode() {
        // Seeds 211 and 213 are odd. layerNames is hashed by its contents, which matches the
        // element-wise comparison in equals.
        return new HashCodeBuilder(211, 213).append(this.mapName)
        		.append(this.layerNames)
        		.append(this.type)
        		.append(this.tileURLTemplate)
                .toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (obj == this) {
            return true;
        }
        if (!(obj instanceof VectorStyleParameter)) {
            return false;
        }

        VectorStyleParameter otherObj = (VectorStyleParameter) obj;
        return new EqualsBuilder().append(this.mapName, otherObj.mapName)
        		.append(this.layerNames, otherObj.layerNames)
        		.append(this.type, otherObj.type)
        		.append(this.tileURLTemplate, otherObj.tileURLTemplate)
                .isEquals();
    }
}
