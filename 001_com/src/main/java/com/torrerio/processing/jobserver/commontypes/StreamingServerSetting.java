/*
 * Holds the array of streaming service settings for one server. The class is serializable, has a
 * copy constructor, and compares and hashes by the array contents.
 */
package com.torrerio.processing.jobserver.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class StreamingServerSetting implements Serializable {

    private static final long serialVersionUID = -335144762593461350L;
    /**
     * streaming service settings
     */
    public StreamingServiceSetting[] streamingServiceSettings = new StreamingServiceSetting[0];

    public StreamingServerSetting() {
    }


    /**
     * Rejects a null source. The copy gets a shallow clone of the array, so elements are shared,
     * but replacing a slot in one array does not change the other.
     */
    public StreamingServerSetting(StreamingServerSetting serverSetting) {
        if (serverSetting == null) {
            throw new IllegalArgumentException("serverSetting null");
        }
        this.streamingServiceSettings = serverSetting.streamingServiceSettings == null ? null
                : serverSetting.streamingServiceSettings.clone();
    }

    /**
     * HashCodeBuilder and EqualsBuilder walk array elements, so two settings whose arrays hold
     * equal elements at each position compare equal and hash alike, not only when they share one
     * array instance.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(streamingServiceSettings).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof StreamingServerSetting)) {
            return false;
        }
        StreamingServerSetting target = (StreamingServerSetting) obj;
        return new EqualsBuilder().append(this.streamingServiceSettings, target.streamingServiceSettings)
                .isEquals();
    }
}
