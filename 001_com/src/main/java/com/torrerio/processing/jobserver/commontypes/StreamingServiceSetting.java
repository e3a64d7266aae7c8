/*
 * Serializable configuration for one streaming service: its name, config JSON path, component
 * states string and an enabled flag. The copy constructor rejects null and duplicates all four
 * fields. equals and hashCode use exactly those four fields, so settings with equal values hash
 * alike and compare equal.
 */
package com.torrerio.processing.jobserver.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class StreamingServiceSetting implements Serializable {


    /**
     * Fixed so serialized forms stay readable while the field layout is kept compatible.
     */
    private static final long serialVersionUID = -6986891987261553894L;

    public String serviceName;

    public String configJsonPath;

    public String streamingComponentStates;

    /**
     * New settings are enabled unless the flag is cleared.
     */
    public boolean enabled = true;


    public StreamingServiceSetting(){

    }

    /**
     * All four fields are Strings or a boolean, so the copy shares no mutable state with its
     * source.
     */
    public StreamingServiceSetting(StreamingServiceSetting streamingServiceSetting){
        // Null is rejected explicitly with IllegalArgumentException instead of failing later on
        // field access.
        if(streamingServiceSetting== null){
            throw new IllegalArgumentException("StreamingServiceSetting cannot be null.");
        }else{
            this.serviceName = streamingServiceSetting.serviceName;
            this.configJsonPath = streamingServiceSetting.configJsonPath;
            this.enabled = streamingServiceSetting.enabled;
            this.streamingComponentStates = streamingServiceSetting.streamingComponentStates;

        }
    }



    public int hashCode() {
        return (new HashCodeBuilder()).append(this.serviceName)
                .append(this.configJsonPath)
                .append(this.enabled)
                .append(this.streamingComponentStates).toHashCode();
    }

    public boolean equals(Object object) {
        if(object== this) {
            return true;
        }
        // Null and non-settings return false; a subclass instance passes this check and is judged
        // on the four setting fields only.
        if(!(object instanceof StreamingServiceSetting)) {
            return false;
        } else {
            StreamingServiceSetting streamingServiceSetting = (StreamingServiceSetting)object;
            return (new EqualsBuilder())
                    .append(this.serviceName, streamingServiceSetting.serviceName)
                    .append(this.configJsonPath, streamingServiceSetting.configJsonPath)
                    .append(this.enabled,streamingServiceSetting.enabled)
                    .append(this.streamingComponentStates,streamingServiceSetting.streamingComponentStates)
                    .isEquals();
        }
    }
}
