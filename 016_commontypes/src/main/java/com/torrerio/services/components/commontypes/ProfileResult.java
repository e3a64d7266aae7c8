/*
 * The result of a profile analysis: the profile lines and the XY coordinates as Geometry arrays,
 * on top of the inherited succeed and message fields. equals and hashCode combine the superclass
 * result with both arrays.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class ProfileResult extends SpatialAnalystResult {

    private static final long serialVersionUID = 1L;
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();

    public ProfileResult() {
    };

    /**
     * The two arrays are assigned by reference, not cloned, so the copy and the source share the
     * same Geometry elements. The null guards only skip assigning null to a field that already
     * starts null.
     */
    public ProfileResult(ProfileResult profileResult) {
        if (profileResult == null) {
            throw new IllegalArgumentException(resource.getMessage(
                    "constructor.argument.null", ProfileResult.class
                            .getName()));
        }
        this.succeed = profileResult.succeed;
        this.message = profileResult.message;
        if (profileResult.profile != null) {
            this.profile = profileResult.profile;
        }
        if (profileResult.xyCoordinate != null) {
            this.xyCoordinate = profileResult.xyCoordinate;
        }
    }

    /**
     * 剖面分析结果剖面线集合
     */
    public Geometry[] profile;

    /**
     * 剖面分析结果 XY 坐标集合
     */
    public Geometry[] xyCoordinate;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (object == this) {
            return true;
        }
        if (!(object instanceof ProfileResult)) {
            return false;
        }
        ProfileResult profileResult = (ProfileResult) object;
        // The superclass outcome is folded in first. The arrays then match only when both are
        // null, or when they have equal length and equal Geometry elements in order.
        return new EqualsBuilder().appendSuper(super.equals(object))
                .append(profile, profileResult.profile)
                .append(xyCoordinate, profileResult.xyCoordinate).isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(1215, 1217);
        hashCodeBuilder.append(super.hashCode());
        hashCodeBuilder.append(profile);
        hashCodeBuilder.append(xyCoordinate);
        return hashCodeBuilder.toHashCode();
    }
}
