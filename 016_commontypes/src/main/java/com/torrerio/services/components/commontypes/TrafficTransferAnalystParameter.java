package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings of a transit transfer analysis: how many solutions, tactic, preference, walking ratio, lines and stops to avoid or prefer, and the time of travel.
 */
public class TrafficTransferAnalystParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    public int solutionCount;

    public TransferTactic transferTactic;

    public TransferPreference transferPreference;

    public double walkingRatio;

    public long[] evadeLines;

    public long[] evadeStops;

    public long[] priorLines;

    public long[] priorStops;

    public Date travelTime;

    public TrafficTransferAnalystParameter() {
    }

    /**
     * A null source throws NullPointerException. The id arrays are cloned and travelTime is
     * rebuilt from its milliseconds, since Date is mutable. After the copy, edits to these fields
     * of one parameter never show in the other.
     */
    public TrafficTransferAnalystParameter(TrafficTransferAnalystParameter source) {
        this.solutionCount = source.solutionCount;
        this.transferTactic = source.transferTactic;
        this.transferPreference = source.transferPreference;
        this.walkingRatio = source.walkingRatio;
        this.evadeLines = source.evadeLines == null ? null : source.evadeLines.clone();
        this.evadeStops = source.evadeStops == null ? null : source.evadeStops.clone();
        this.priorLines = source.priorLines == null ? null : source.priorLines.clone();
        this.priorStops = source.priorStops == null ? null : source.priorStops.clone();
        this.travelTime = source.travelTime == null ? null : new Date(source.travelTime.getTime());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TrafficTransferAnalystParameter)) {
            return false;
        }
        TrafficTransferAnalystParameter target = (TrafficTransferAnalystParameter) obj;
        // Arrays compare element by element, so equal id lists held in different arrays match.
        // walkingRatio compares by bit pattern.
        return new EqualsBuilder().append(solutionCount, target.solutionCount).append(transferTactic, target.transferTactic).append(transferPreference, target.transferPreference).append(walkingRatio, target.walkingRatio).append(evadeLines, target.evadeLines).append(evadeStops, target.evadeStops).append(priorLines, target.priorLines).append(priorStops, target.priorStops).append(travelTime, target.travelTime).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same nine fields as equals, arrays by content.
        return new HashCodeBuilder(1219, 1221).append(solutionCount).append(transferTactic).append(transferPreference).append(walkingRatio).append(evadeLines).append(evadeStops).append(priorLines).append(priorStops).append(travelTime).toHashCode();
    }
}
