/*
 * Extends a service's setting with its submission status and a running-info string. The copy
 * constructors delegate the four setting fields to the parent, and equals and hashCode compare the
 * parent's fields first, then the two added ones.
 */
package com.torrerio.processing.jobserver.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class StreamingServiceInfo extends StreamingServiceSetting {


    private static final long serialVersionUID = 7138887757152193752L;

    /**
     * Starts as UnSubmit, so an info built from a bare setting reports itself unsubmitted until
     * status is set.
     */
    public StreamingApplicationStatus status = StreamingApplicationStatus.UnSubmit;
    public String streamingApplicationRunningInfo;

    public StreamingServiceInfo(){

    }

    /**
     * Copies only the setting fields and throws IllegalArgumentException on null; status stays
     * UnSubmit and running info stays null.
     */
    public StreamingServiceInfo(StreamingServiceSetting streamingServiceSetting){
        super(streamingServiceSetting);
    }

    /**
     * The parent constructor rejects a null argument before status is read here.
     */
    public StreamingServiceInfo(StreamingServiceInfo streamingServiceInfo){
        super(streamingServiceInfo);
        this.status = streamingServiceInfo.status;
        this.streamingApplicationRunningInfo =streamingServiceInfo.streamingApplicationRunningInfo;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(super.hashCode())
                .append(status)
                .append(streamingApplicationRunningInfo).toHashCode();

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Also returns false for null, since instanceof is false for null.
        if (!(obj instanceof StreamingServiceInfo)) {
            return false;
        } else if (!super.equals(obj)) {
            return false;
        } else {
            StreamingServiceInfo info = (StreamingServiceInfo)obj;
            return new EqualsBuilder()
                    .append(this.status, info.status)
                    .append(this.streamingApplicationRunningInfo,info.streamingApplicationRunningInfo)
                    .isEquals();
        }
    }
}
