/*
 * Describes one offline authorization: an app id, start and end dates kept as strings, an internal
 * check code, a client description and a ClientType. Fields are filled through setters after the
 * no-argument constructor. equals and hashCode treat two objects as the same when all six fields
 * match.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class MobileOffLineInfo {

    public MobileOffLineInfo() {

    }

    private String appId;

    /**
     * 离线授权开始时间
     */
    private String startDate;

    /**
     * 离线授权结束时间
     */
    private String endDate;

    /**
     * 离线授权时的内部安全校验码
     */
    private String authorityCode;

    /**
     * 客户端描述
     */
    private String clientDesc;

	/**
	 * 客户端类型
	 */
	private ClientType type;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getAuthorityCode() {
        return authorityCode;
    }

    public void setAuthorityCode(String authorityCode) {
        this.authorityCode = authorityCode;
    }

    public String getClientDesc() {
        return clientDesc;
    }

    public void setClientDesc(String clientDesc) {
        this.clientDesc = clientDesc;
    }

	public ClientType getType() {
		return type;
	}

	public void setType(ClientType type) {
		this.type = type;
	}

	@Override
    public boolean equals(Object obj) {
        // Null and non-MobileOffLineInfo arguments are unequal; fields are compared in a null-safe
        // way, so two unset fields match each other.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof MobileOffLineInfo)) {
            return false;
        }
        MobileOffLineInfo other = (MobileOffLineInfo) obj;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(appId, other.appId)
                .append(startDate, other.startDate)
                .append(endDate, other.endDate)
                .append(authorityCode, other.authorityCode)
                .append(clientDesc, other.clientDesc)
				.append(type, other.type);
        return builder.isEquals();
    }

    @Override
    public final int hashCode() {
        // Appends the same six fields as equals in a different order; order changes the hash value
        // but not its agreement with equals. The method is final, so subclasses cannot change it
        // even if they override equals.
        return new HashCodeBuilder(101, 103).
                append(endDate).
                append(appId).
                append(startDate).
                append(authorityCode).
				append(type).
                append(clientDesc).
                toHashCode();
    }
}
