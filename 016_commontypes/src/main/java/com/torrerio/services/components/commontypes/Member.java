package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Arrays;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A member of a cluster as it reports itself: its address, its services, its load and whether the
 * cluster can reach and control it.
 */
public class Member implements Serializable, Cloneable {

    private static final long serialVersionUID = 2106473816227434211L;

    public String id;
    public String token;
    public ServiceInfo[] services;
    public long rank;
    public String uriRoot;
    public String hostName;
    public int port;
    public String ip;
    public String agentId;
    public String controlToken;
    public String serviceToken;
    public String reportingAddress;
    public boolean isConnectable;
    public boolean isControllable;
    public boolean isOffLine;
    public boolean isTileWorker;
    public boolean isSparkWorker;
    public boolean isLocalWorker;
    public boolean isAgent;
    public boolean applyRepositorySettingOfMaster;
    public long startupTime;
    public long averageTime;
    public int currentCount;

    public Member() {
    }

    /**
     * A copy; the services array is copied, its elements are shared.
     */
    public Member(Member member) {
        // All copied fields are primitives or Strings except services.
        this.id = member.id;
        this.token = member.token;
        this.services = member.services == null ? null : Arrays.copyOf(member.services, member.services.length);
        this.rank = member.rank;
        this.uriRoot = member.uriRoot;
        this.hostName = member.hostName;
        this.port = member.port;
        this.ip = member.ip;
        this.agentId = member.agentId;
        this.controlToken = member.controlToken;
        this.serviceToken = member.serviceToken;
        this.reportingAddress = member.reportingAddress;
        this.isConnectable = member.isConnectable;
        this.isControllable = member.isControllable;
        this.isOffLine = member.isOffLine;
        this.isTileWorker = member.isTileWorker;
        this.isSparkWorker = member.isSparkWorker;
        this.isLocalWorker = member.isLocalWorker;
        this.isAgent = member.isAgent;
        this.applyRepositorySettingOfMaster = member.applyRepositorySettingOfMaster;
        this.startupTime = member.startupTime;
        this.averageTime = member.averageTime;
        this.currentCount = member.currentCount;
    }

    @Override
    public Member clone() {
        // Built through the copy constructor rather than super.clone, so no
        // CloneNotSupportedException can arise.
        return new Member(this);
    }

    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and returns false.
        if (!(obj instanceof Member)) {
            return false;
        }
        Member other = (Member) obj;
        // Only the identity fields are compared. Rank, status flags, times and counts do not
        // affect equality, and services is compared element by element.
        return new EqualsBuilder().append(this.id, other.id).append(this.token, other.token)
                .append(this.services, other.services).append(this.uriRoot, other.uriRoot)
                .append(this.hostName, other.hostName).append(this.port, other.port).append(this.ip, other.ip)
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares. Keep both lists in step.
        return new HashCodeBuilder(111, 113).append(this.id).append(this.token).append(this.services)
                .append(this.uriRoot).append(this.hostName).append(this.port).append(this.ip).toHashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
