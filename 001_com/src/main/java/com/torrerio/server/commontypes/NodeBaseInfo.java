/*
 * Extends the hardware summary with a node id and address, and defines equality and hashing over
 * both the inherited figures and these two strings.
 */
package com.torrerio.server.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class NodeBaseInfo extends SystemBaseInfo implements Serializable {
	private static final long serialVersionUID = -1784724765009825338L;

	public String id;
	public String address;

	@Override
	public boolean equals(Object obj) {
		// Apart from identity, equal only when the inherited fields match and the other object is
		// a NodeBaseInfo with the same id and address, compared null-safe.
		return obj == this || super.equals(obj) && equalTo(obj);
	}

	private boolean equalTo(Object obj) {
		if (!(obj instanceof NodeBaseInfo)) {
			return false;
		}
		NodeBaseInfo that = (NodeBaseInfo) obj;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.id, that.id);
		builder.append(this.address, that.address);
		return builder.isEquals();
	}

	@Override
	public int hashCode() {
		HashCodeBuilder builder = new HashCodeBuilder(125, 127);
		builder.append(super.hashCode());
		builder.append(id);
		builder.append(address);
		return builder.toHashCode();
	}
}
