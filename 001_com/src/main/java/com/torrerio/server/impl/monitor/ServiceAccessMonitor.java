/*
 * Counts accesses to one service. incrementAccessCount atomically bumps the count for the current
 * interval. saveAndReset moves that count into a fixed-length history whose index 0 is the newest
 * and drops the oldest entry. getAccessCountInfo publishes a copy of that history.
 */
package com.torrerio.server.impl.monitor;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一个服务的访问计数器，用于记录计数值
 *
 * 三个重要属性：
 * 过去一段时间间隔内的计数值volatile
 * 上一次reset到当前的计数值  AtomicInt
 * 一个时间间隔
 */
public class ServiceAccessMonitor
{
    /**
     * 当前计时区间内的计数值
     */
    public AtomicInteger curCount = new AtomicInteger();

    /**
     * 之前产生的计数。[0]上一个区间，[1]上上个区间
     */
    private volatile int[] historicalCounts;
    /**
     * 保存的历史计数数量
     */
    private int historySize;
    /**
     * One reused object; each getAccessCountInfo call replaces its array with a fresh copy.
     */
    private InstanceAccessCountInfo accessCountInfo = new InstanceAccessCountInfo();

    public ServiceAccessMonitor(String serviceName, int historySize, int intervalSeconds)
    {
        this.historySize = historySize;
        this.historicalCounts = new int[historySize];

        this.accessCountInfo.instanceName = serviceName;
        this.accessCountInfo.historicalAccessCounts = new int[historySize];
        this.accessCountInfo.interval = intervalSeconds;
    }

    public void incrementAccessCount()
    {
        curCount.incrementAndGet();
    }

    public void saveAndReset()
    {
        // getAndSet takes and zeroes the count in one step, so increments that race with it fall
        // into the next interval instead of being lost.
        int newCount = curCount.getAndSet(0);
        // A new array is built rather than shifted in place, so readers of the volatile field see
        // either the whole old history or the whole new one. With size 3, [5,4,3] and a new count
        // of 7 give [7,5,4]. historySize must be at least 1 because dest[0] is written.
        int[] dest = new int[historySize];
        dest[0] = newCount;
        System.arraycopy(historicalCounts, 0, dest, 1, historicalCounts.length - 1); // 将原数组中的元素放到新数组的后面
        historicalCounts = dest;
    }

    public InstanceAccessCountInfo getAccessCountInfo()
    {
        accessCountInfo.historicalAccessCounts = Arrays.copyOf(historicalCounts, historySize);
        return accessCountInfo;
    }
}
