/*
 * Extends the worker info with a connection state and job execution states. Equality first defers
 * to TileWorkerInfo.equals, then compares the two added fields; the hash is built from the added
 * fields only.
 */
package com.torrerio.services.components.commontypes;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class TileWorkerState extends TileWorkerInfo {

    private static final long serialVersionUID = 8120362193724962639L;

    public TileWorkerState() {
        super();
    }

    /**
     * Built from a plain TileWorkerInfo, the two added fields stay null.
     */
    public TileWorkerState(TileWorkerInfo tileWorkerInfo) {
        super(tileWorkerInfo);
    }

    /**
     * Java picks this overload for a TileWorkerState argument; connectionState is shared with the
     * source, and jobExecutingStates gets its own copy when non-null.
     */
    public TileWorkerState(TileWorkerState tileWorkerState) {
        super(tileWorkerState);
        this.connectionState = tileWorkerState.connectionState;
        if (tileWorkerState.jobExecutingStates != null) {
            this.jobExecutingStates = new JobExecutingStates(tileWorkerState.jobExecutingStates);
        }
    }

    public ConnectionState connectionState;

    public JobExecutingStates jobExecutingStates = null;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            return preEqual(obj) && equalTo(obj);
        }
    }

    private boolean preEqual(Object obj) {
        // The superclass is TileWorkerInfo, not Object, so the left test is false and the result
        // depends on TileWorkerInfo.equals.
        return TileWorkerState.class.getSuperclass().equals(Object.class) || super.equals(obj);
    }

    /**
     * Subclass fields are compared when non-null on either side.
     */
    private boolean equalTo(Object obj) {
        TileWorkerState objToEqual = obj instanceof TileWorkerState ? (TileWorkerState) obj : null;
        if (objToEqual == null) {
            return false;
        }

        EqualsBuilder builder = new EqualsBuilder();
        if (this.connectionState != null || objToEqual.connectionState != null) {
            builder.append(this.connectionState, objToEqual.connectionState);
        }
        if (this.jobExecutingStates != null || objToEqual.jobExecutingStates != null) {
            builder.append(this.jobExecutingStates, objToEqual.jobExecutingStates);
        }
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        int builder = 1312241655;
        // Both constants are odd, as HashCodeBuilder needs; null fields are skipped, matching
        // equals, where a field null on both sides counts as equal.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(builder, builder + 2);
        if (this.connectionState != null) {
            hashCodeBuilder.append(this.connectionState);
        }
        if (this.jobExecutingStates != null) {
            hashCodeBuilder.append(this.jobExecutingStates);
        }
        return hashCodeBuilder.toHashCode();
    }

}
