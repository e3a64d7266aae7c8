/*
 * Serializable detail view of a geoprocessing job. It holds the same identifiers, title and state
 * as GeoprocessingState plus a messages map, but the two classes share no type. Equality and
 * hashing include all five fields.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class GeoprocessingStateDetail implements Serializable {
    private static final long serialVersionUID = -5735192749474056378L;
    private String jobID;
    private String processID;
    private String processTitle;
    /**
     * Starts as an empty insertion-ordered map, unlike GeoprocessingState whose state starts null.
     * setState can still replace it with null or any other Map.
     */
    private Map state = new LinkedHashMap();
    /**
     * Null until setMessages is called.
     */
    private Map messages;

    public String getJobID() {
        return jobID;
    }

    public void setJobID(String jobID) {
        this.jobID = jobID;
    }

    public String getProcessID() {
        return processID;
    }

    public void setProcessID(String processID) {
        this.processID = processID;
    }

    public Map getState() {
        return state;
    }

    public void setState(Map state) {
        this.state = state;
    }

    public String getProcessTitle() {
        return processTitle;
    }

    public void setProcessTitle(String processTitle) {
        this.processTitle = processTitle;
    }

    public Map getMessages() {
        return messages;
    }

    public void setMessages(Map messages) {
        this.messages = messages;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an instance never equals a GeoprocessingState holding the
        // same values.
        if (o == null || getClass() != o.getClass()) return false;
        GeoprocessingStateDetail that = (GeoprocessingStateDetail) o;
        return Objects.equals(jobID, that.jobID) &&
                Objects.equals(processID, that.processID) &&
                Objects.equals(processTitle, that.processTitle) &&
                Objects.equals(state, that.state) &&
                Objects.equals(messages, that.messages);
    }

    @Override
    public int hashCode() {
        // Mirrors equals field for field, so equal details hash alike.
        return Objects.hash(jobID, processID, processTitle, state, messages);
    }
}
