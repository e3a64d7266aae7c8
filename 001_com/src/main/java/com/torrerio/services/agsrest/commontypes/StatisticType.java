/*
 * Lowercase statistic names; name() yields the exact lowercase string, such as stddev.
 */
package com.torrerio.services.agsrest.commontypes;

public enum StatisticType {
    count,
    sum,
    min,
    max,
    avg,
    stddev,
    var
}
