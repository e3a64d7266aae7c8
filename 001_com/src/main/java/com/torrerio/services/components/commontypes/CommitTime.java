package com.torrerio.services.components.commontypes;

/**
 * 提交时间信息。
 */
public class CommitTime {
    /**
     * 提交时间。
     */
    public String commitTime;

    /**
     * 提交日期。
     */
    public String commitDate;

    /**
     * 提交日是一个星期中的哪一天。
     */
    public String dayOfWeek;
}
