/*
 * Pairs a day's start timestamp with a visit count; the one constructor sets both public,
 * still-writable fields.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 地图查看量（每日）
 * <p>Title: MapDayVisit.java</p>
 * 
 */
public class MapDayVisit {

    /**
     * 每天凌晨的时间
     */
    public long dayTime;

    public int visitCount;

    public MapDayVisit(long dayTime, int visitCount) {
        this.dayTime = dayTime;
        this.visitCount = visitCount;
    }

}
