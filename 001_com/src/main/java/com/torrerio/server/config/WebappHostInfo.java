/*
 * Extends HostInfo with a port, a protocol scheme and a cache flag, whose defaults come from an
 * instance initializer, and bases equality on the parent's equals plus these three fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WebappHostInfo extends HostInfo {

	public int port;
	public String protocolScheme;
	public boolean cacheEnabled;
	
	{
		port = -1;
		protocolScheme = "http";
		cacheEnabled = true;
	}

	public WebappHostInfo() {
	}

	public WebappHostInfo(String protocolScheme, int port) {
		this.protocolScheme = protocolScheme;
		this.port = port;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Identity returns true at once; otherwise both the parent check and the field check must
		// pass.
		return (obj == this) || (preEqual(obj) && equalTo(obj));
	}
	
    private boolean preEqual (Object otherObject) {
    	// The superclass is HostInfo, never Object, so the first test is always false and
    	// HostInfo's equals decides.
    	return (WebappHostInfo.class.getSuperclass().equals(Object.class)
    				|| super.equals(otherObject));
    }

    private boolean equalTo (Object otherObject) {
		if( ! (otherObject instanceof WebappHostInfo)) {
			return false;
		}
		
		WebappHostInfo other = (WebappHostInfo) otherObject;
		EqualsBuilder e = new EqualsBuilder();
		e.append(this.port, other.port);
		e.append(this.cacheEnabled, other.cacheEnabled);
		e.append(this.protocolScheme, other.protocolScheme);
		return e.isEquals();
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder h = new HashCodeBuilder(1306151201, 1306151203);
		// Mixes in the parent's hash, then the same three fields equalTo compares, matching the
		// two-part equality.
		h.append(super.hashCode());
		h.append(this.port);
		h.append(this.cacheEnabled);
		h.append(this.protocolScheme);
		return h.toHashCode();
	}
	
}
