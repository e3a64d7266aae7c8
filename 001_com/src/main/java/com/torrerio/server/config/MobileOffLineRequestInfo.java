/*
 * A client's request for offline authorization: its UUID, the requested license period as a
 * string, a description and a ClientType, compared and hashed over all four fields. Setters fill
 * it after the implicit no-argument constructor.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MobileOffLineRequestInfo {
     /**
     * 客户端UUID号
     */
    private String uuid;

    /**
     * 授权时长
     */
    private String licensePeriod;

	/**
	 * 客户端描述
	 */
	private String clientDesc;

    private ClientType type;

    public ClientType getType() {
        return type;
    }

    public void setType(ClientType type) {
        this.type = type;
    }

    public String getClientDesc() {
		return clientDesc;
	}

	public void setClientDesc(String clientDesc) {
		this.clientDesc = clientDesc;
	}

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getLicensePeriod() {
        return licensePeriod;
    }

    public void setLicensePeriod(String period) {
        this.licensePeriod = period;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MobileOffLineRequestInfo)) {
            return false;
        }
        MobileOffLineRequestInfo other = (MobileOffLineRequestInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        // EqualsBuilder treats two null strings as equal, so requests whose matching fields are
        // all unset compare equal.
        builder.append(uuid, other.uuid)
				.append(clientDesc, other.clientDesc)
                .append(licensePeriod, other.licensePeriod)
                .append(type, other.type);
        return builder.isEquals();
    }

    @Override
    public final int hashCode() {
        // Covers the four fields equals uses, in a different order; being final, it stays fixed in
        // any subclass.
        return new HashCodeBuilder(101, 103).
				append(uuid).
				append(licensePeriod).
                append(type).
                append(clientDesc).
                toHashCode();
    }
}
