/*
 * Pairs a streaming service's info with the Spark job it was submitted as; jobInfo stays null
 * until a submission succeeds. Equality and hash code are both computed from the two fields
 * together, so two instances are equal only when both fields are equal under their own equals
 * methods.
 */
package com.torrerio.processing.jobserver.streaming;

import com.torrerio.processing.jobserver.commontypes.StreamingServiceInfo;
import com.torrerio.services.components.commontypes.SparkJobInfo;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 流服务的请求信息以及提交spark相关信息
 */
public class StreamingServiceRunningInfo {
    public StreamingServiceInfo streamingServiceInfo;
    public SparkJobInfo jobInfo;

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(streamingServiceInfo).append(jobInfo).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof StreamingServiceRunningInfo)) {
            return false;
        } else {
            StreamingServiceRunningInfo otherInfo = (StreamingServiceRunningInfo) obj;
            return new EqualsBuilder().append(this.streamingServiceInfo, otherInfo.streamingServiceInfo)
                    .append(this.jobInfo, otherInfo.jobInfo).isEquals();
        }
    }
}
