/*
 * Serializable summary of a geoprocessing job: job and process identifiers, the process title and
 * a raw state map. Equality and hash code cover all four fields, so two instances match only when
 * each field matches under Objects.equals, with state maps compared by content.
 */
package com.torrerio.services.rest.commontypes;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class GeoprocessingState implements Serializable {
    private static final long serialVersionUID = -809401966648380154L;
    private String jobID;
    private String processID;
    private String processTitle;
    /**
     * Raw Map with no key or value types; it stays null until setState is called.
     */
    private Map state;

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a
        // GeoprocessingState.
        if (o == null || getClass() != o.getClass()) return false;
        GeoprocessingState that = (GeoprocessingState) o;
        return Objects.equals(jobID, that.jobID) &&
                Objects.equals(processID, that.processID) &&
                Objects.equals(processTitle, that.processTitle) &&
                Objects.equals(state, that.state);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal objects keep equal hash codes. Changing the
        // state map after putting the object in a hash collection changes its hash.
        return Objects.hash(jobID, processID, processTitle, state);
    }
}
