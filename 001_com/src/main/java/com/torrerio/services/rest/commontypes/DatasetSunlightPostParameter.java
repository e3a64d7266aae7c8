package com.torrerio.services.rest.commontypes;

import com.torrerio.services.components.commontypes.Color;

import java.io.Serializable;

/**
 * POST 请求参数：DatasetSunlight 资源的请求体，由 JSON 解码得到。
 */
public class DatasetSunlightPostParameter implements Serializable {
    private static final long serialVersionUID = 1L;

    public Color[] colors;
    public double distanceThreshold;
    /**
     * Start and end times are split into ints with no year field and no range check. Unset parts
     * read as 0.
     */
    public int endDay;
    public int endHour;
    public int endMinute;
    public int endMonth;
    public int endSecond;
    public boolean isLonlat;
    public double[] keys;
    public String[] queryDatasets;
    public double segemetThreshold;
    public int startDay;
    public int startHour;
    public int startMinute;
    public int startMonth;
    public int startSecond;
    public double timeInterval;
    public double timeZone;
}
