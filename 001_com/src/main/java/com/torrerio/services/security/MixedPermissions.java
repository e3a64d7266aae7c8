/*
 * Holds two string arrays, permitted and denied. Instances compare and hash by content regardless
 * of element order. The copy constructor duplicates both arrays. equals and hashCode sort the
 * arrays in place with a comparator that tolerates nulls, so ["b","a"] and ["a","b"] are equal and
 * hash alike.
 */
package com.torrerio.services.security;

import com.torrerio.services.util.NullSupportStringComparator;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MixedPermissions implements Serializable {

	private static final long serialVersionUID = 6288301327361994363L;
	private static final NullSupportStringComparator stringComparator = NullSupportStringComparator.getInstance();

	/**
	 * These public fields can be replaced, including with null, so every method here checks for
	 * null before using an array.
	 */
	public String[] permitted = new String[0];
	
	public String []denied = new String[0];

	public MixedPermissions() {
	}

	public MixedPermissions(MixedPermissions rolePermissions) {
		if (rolePermissions == null) {
			// A null source is rejected outright rather than treated as empty.
			throw new IllegalArgumentException("rolePermissions null");
		}
		// If the source array is null, this object keeps its empty default array rather than
		// becoming null.
		if (rolePermissions.permitted != null) {
			int l = rolePermissions.permitted.length;
			this.permitted = new String[l];
			System.arraycopy(rolePermissions.permitted, 0, this.permitted, 0, l);
		}
		if (rolePermissions.denied != null) {
			int l = rolePermissions.denied.length;
			this.denied = new String[l];
			System.arraycopy(rolePermissions.denied, 0, this.denied, 0, l);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof MixedPermissions)) {
			return false;
		}
		MixedPermissions o = (MixedPermissions) obj;

		// Each array pair is sorted only when both sides are non-null. The sort reorders the
		// arrays held by this object and by o. If one side is null, EqualsBuilder reports a
		// mismatch unless the other side is also null.
		if (this.permitted != null && o.permitted != null) {
			Arrays.sort(this.permitted, stringComparator);
			Arrays.sort(o.permitted, stringComparator);
		}
		if (this.denied != null && o.denied != null) {
			Arrays.sort(this.denied, stringComparator);
			Arrays.sort(o.denied, stringComparator);
		}

		return new EqualsBuilder().append(this.permitted, o.permitted).append(this.denied, o.denied).isEquals();
	}

	@Override
	public int hashCode() {
		// hashCode uses the same in-place sort so that objects equal under equals produce the same
		// hash.
		if (this.permitted != null) {
			Arrays.sort(this.permitted, stringComparator);
		}
		if (this.denied != null) {
			Arrays.sort(this.denied, stringComparator);
		}

		return new HashCodeBuilder(1303210437, 1303210439).append(this.permitted).append(this.denied).toHashCode();
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
