/*
 * Describes a run window as start and stop time strings plus the weekdays it applies to. The copy
 * constructor gives the copy its own day array. equals and hashCode use the same three fields, so
 * they stay consistent with each other.
 */
package com.torrerio.services.precache.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 预制缓存构建条件类。 该类主要包含了开始和结束时间，以及地图预制缓存的开始和结束时间对应的星期。
 */
public class TimeCondition implements Serializable {

    private static final long serialVersionUID = -7821227793030842635L;

    /**
     * 创建此对象时设置的开始时间。当前日期中的开始执行时间，该字段作用于 Week
     * 设置的时间段中，必须设置；该字段的格式为：eg.“11:32:50::555 pm” hh:mm[:ss] [:SSS] [AM|PM]
     * 
     */
    public String startTime;

    /**
     * 创建此对象时设置的结束时间。 当前日期中的结束执行时间，该字段作用于 Week 设置的时间段中，必须设置；该字段的格式为: eg.“11:29 pm”
     * hh:mm[:ss] [AM|PM]
     * 
     */
    public String stopTime;

    /**
     * 创建此对象时设置预制缓存执行构建开始的星期。作用于 Start 和 Stop 设置的时间段中，必须设置,该字段的格式为：星期一、星期二、· · · 、星期日
     * 
     */
    public Week[] week;

    /**
     * 构造函数。
     * 预制缓存构建条件类。 该类主要包含了开始和结束时间，以及地图预制缓存的开始和结束时间对应的星期。
     */
    public TimeCondition() {

    }

    /**
     * 通过指定 TimeCondition 对象， 初始化 TimeCondition 实例。
     * 
     * @param timeCondition 指定的 TimeCondition 对象。
     * @exception java.lang.IllegalArgumentException
     *                当 timeCondition 为 null 时抛出的异常。
     */
    public TimeCondition(TimeCondition timeCondition) {

        if (timeCondition == null) {
            throw new IllegalArgumentException();
        }

        // Time strings are stored without parsing or format checks; String is immutable, so
        // sharing the references is enough.
        this.startTime = timeCondition.startTime;
        this.stopTime = timeCondition.stopTime;
        if (timeCondition.week != null) {
            this.week = new Week[timeCondition.week.length];
            // The new array holds the same enum constants, so changing the copy's array leaves the
            // source's untouched; a null week stays null.
            System.arraycopy(timeCondition.week, 0, this.week, 0, this.week.length);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return (obj == this || (preEqual(obj) && equalTo(obj)));
    }

    private boolean preEqual(Object obj) {
        boolean preEqual = true;
        // The direct superclass is Object, so preEqual stays true and only equalTo decides.
        if (!TimeCondition.class.getSuperclass().equals(java.lang.Object.class)) {
            preEqual = super.equals(obj);
        }
        return preEqual;
    }

    private boolean equalTo(Object objToEqual) {
        if (!(objToEqual instanceof TimeCondition)) {
            return false;
        }
        TimeCondition another = (TimeCondition) objToEqual;
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.startTime, another.startTime);
        builder.append(this.stopTime, another.stopTime);
        // Week arrays compare element by element in order, so {MONDAY, FRIDAY} differs from
        // {FRIDAY, MONDAY}.
        builder.append(this.week, another.week);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equalTo compares, so equal conditions get equal hash
        // codes.
        HashCodeBuilder builder = new HashCodeBuilder(1411, 1413);
        builder.append(this.startTime);
        builder.append(this.stopTime);
        builder.append(this.week);
        return builder.toHashCode();
    }
}
