package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Settings of a sunlight analysis: the period, the time step, the datasets queried and the colours of the result classes.
 */
public class SunlightParameter implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The period has month, day and time fields but no year.
     */
    public int startMonth;

    public int startDay;

    public int startHour;

    public int startMinute;

    public int startSecond;

    public int endMonth;

    public int endDay;

    public int endHour;

    public int endMinute;

    public int endSecond;

    public double timeInterval;

    public double timeZone;

    public double[] keys;

    public Color[] colors;

    public double segemetThreshold;

    public double distanceThreshold;

    public String[] queryDatasets;

    public boolean isLonlat;

    public SunlightParameter() {
    }

    /**
     * source must not be null: the first read throws NullPointerException. Arrays are cloned, so
     * keys is fully independent; colors gets a new array holding the same Color objects, and
     * queryDatasets shares only immutable strings.
     */
    public SunlightParameter(SunlightParameter source) {
        this.startMonth = source.startMonth;
        this.startDay = source.startDay;
        this.startHour = source.startHour;
        this.startMinute = source.startMinute;
        this.startSecond = source.startSecond;
        this.endMonth = source.endMonth;
        this.endDay = source.endDay;
        this.endHour = source.endHour;
        this.endMinute = source.endMinute;
        this.endSecond = source.endSecond;
        this.timeInterval = source.timeInterval;
        this.timeZone = source.timeZone;
        this.keys = source.keys == null ? null : source.keys.clone();
        this.colors = source.colors == null ? null : source.colors.clone();
        this.segemetThreshold = source.segemetThreshold;
        this.distanceThreshold = source.distanceThreshold;
        this.queryDatasets = source.queryDatasets == null ? null : source.queryDatasets.clone();
        this.isLonlat = source.isLonlat;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SunlightParameter)) {
            return false;
        }
        SunlightParameter target = (SunlightParameter) obj;
        // Arrays are compared element by element, so separately built but equal arrays make equal
        // parameters; doubles match by bit pattern.
        return new EqualsBuilder().append(startMonth, target.startMonth).append(startDay, target.startDay).append(startHour, target.startHour).append(startMinute, target.startMinute).append(startSecond, target.startSecond).append(endMonth, target.endMonth).append(endDay, target.endDay).append(endHour, target.endHour).append(endMinute, target.endMinute).append(endSecond, target.endSecond).append(timeInterval, target.timeInterval).append(timeZone, target.timeZone).append(keys, target.keys).append(colors, target.colors).append(segemetThreshold, target.segemetThreshold).append(distanceThreshold, target.distanceThreshold).append(queryDatasets, target.queryDatasets).append(isLonlat, target.isLonlat).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same fields as equals, arrays by content.
        return new HashCodeBuilder(1213, 1215).append(startMonth).append(startDay).append(startHour).append(startMinute).append(startSecond).append(endMonth).append(endDay).append(endHour).append(endMinute).append(endSecond).append(timeInterval).append(timeZone).append(keys).append(colors).append(segemetThreshold).append(distanceThreshold).append(queryDatasets).append(isLonlat).toHashCode();
    }
}
