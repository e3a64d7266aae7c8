/*
 * Names one statistic: its type, the input field and the output field name.
 */
package com.torrerio.services.agsrest.commontypes;

public class StatisticParameter {
    public StatisticType statisticType;
    public String onStatisticField;
    public String outStatisticFieldName;
}
