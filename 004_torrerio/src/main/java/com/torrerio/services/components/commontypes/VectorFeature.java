/*
 * Serializable feature made of an integer id, a VectorGeometry, an attribute map and a
 * searchValues string, compared and hashed over all four fields.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VectorFeature implements Serializable {

	private static final long serialVersionUID = 5139933331550249150L;
	public int id;
	public VectorGeometry geometry;
	public Map<String, Object> attributes;
	public String searchValues;

    @Override
    public int hashCode() {
        // Seeds 179 and 181 are odd. The geometry and attribute map contribute their own hashCode,
        // and null fields are accepted.
        return new HashCodeBuilder(179, 181).append(this.id)
        		.append(this.geometry)
        		.append(this.attributes)
        		.append(this.searchValues)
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
        if (!(obj instanceof VectorFeature)) {
            return false;
        }

        VectorFeature otherObj = (VectorFeature) obj;
        // attributes is compared with Map.equals, so two features whose maps hold equal entries
        // still match even if the maps are of different types.
        return new EqualsBuilder().append(this.id, otherObj.id)
        		.append(this.geometry, otherObj.geometry)
        		.append(this.attributes, otherObj.attributes)
        		.append(this.searchValues, otherObj.searchValues)
                .isEquals();
    }
}
