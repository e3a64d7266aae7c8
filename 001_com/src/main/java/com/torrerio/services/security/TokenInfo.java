/*
 * Serializable value describing a token: user, client type, IP, referer and expiry. equals and
 * hashCode cover all five fields.
 */
package com.torrerio.services.security;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TokenInfo implements Serializable {

	private static final long serialVersionUID = 481693195289793536L;

	public String userName = null;
	public ClientIdentifyType clientType = null;
	public String ip = null;
	public String refererURL = null;
	/**
	 * 单位：毫秒(ms)
	 */
	public long expirationTimeMillis = 0;

	@Override
	public boolean equals(Object object) {
		if (object == null) {
			return false;
		}

		if (object == this) {
			return true;
		}
		// Requires the exact same class, so a subclass instance is never equal to a TokenInfo.
		if (object.getClass() != this.getClass()) {
			return false;
		}

		TokenInfo other = (TokenInfo) object;
		return new EqualsBuilder().append(this.userName, other.userName)
				.append(this.expirationTimeMillis, other.expirationTimeMillis)
				.append(this.clientType, other.clientType)
				.append(this.refererURL, other.refererURL)
				.append(this.ip, other.ip).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same fields as equals, which keeps the two consistent; HashCodeBuilder
		// requires both seeds to be odd, as 1125 and 1127 are.
		return new HashCodeBuilder(1125, 1127).append(this.userName)
				.append(this.expirationTimeMillis).append(this.clientType)
				.append(this.refererURL).append(this.ip).toHashCode();
	}

}
