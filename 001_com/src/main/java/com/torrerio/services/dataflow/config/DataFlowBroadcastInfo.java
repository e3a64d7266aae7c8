/*
 * Holds the two URLs used for broadcasting, with a copy constructor and value equality over both
 * fields.
 */
package com.torrerio.services.dataflow.config;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 广播相关的信息
 */
public class DataFlowBroadcastInfo implements Serializable{
    private static final long serialVersionUID = 6707803898184586223L;

    /**
     * 广播使用的 POST URL
     */
    public String postURL;
    /**
     * 广播使用的 WebSocket URL
     */
    public String wsURL;

    public DataFlowBroadcastInfo(){
    }

    /**
     * Copies both URL strings; a null source throws IllegalArgumentException rather than yielding
     * an empty object.
     */
    public DataFlowBroadcastInfo(DataFlowBroadcastInfo info) {
        if (info == null) {
            throw new IllegalArgumentException("info cannot be null.");
        }
        this.postURL = info.postURL;
        this.wsURL = info.wsURL;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields that equals compares, so equal objects hash alike; both
        // builders accept null URLs.
        return new HashCodeBuilder().append(postURL).append(wsURL).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof DataFlowBroadcastInfo)) {
            return false;
        }
        
        DataFlowBroadcastInfo other = (DataFlowBroadcastInfo) obj;
        return new EqualsBuilder().append(this.postURL, other.postURL).append(this.wsURL, other.wsURL).isEquals();
    }
}
