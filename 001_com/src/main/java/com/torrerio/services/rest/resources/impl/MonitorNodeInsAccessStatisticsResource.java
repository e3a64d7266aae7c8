/*
 * Serves one monitored node's instance access counts as a list of time buckets, newest bucket
 * first. When both startTime and endTime are given, getAccessStatisticsBetween picks hourly
 * buckets for spans up to 7 days or daily buckets for spans up to 30 days. Otherwise a
 * statisticType preset walks back from the current hour or day through getFixedIntervalStatistics,
 * or builds twelve monthly buckets for YEAR. Every bucket is one getNodesInstancesAccessCount call
 * for this node alone, and accessCount keeps its default when the node is absent from the returned
 * map.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.MonitorInsAccessStatisticsInfo;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;

public class MonitorNodeInsAccessStatisticsResource extends ManagerResourceBase{

    /**
     * Message key filled with the parameter name when startTime or endTime does not parse as a
     * long; the request then fails with 400.
     */
    private static final String ARGUMENT_NOT_INVALID_NUMBER_KEY = "Argument.notInvalid.number";
    protected static final ResourceManager resource = ManagementResourceUtil.getResourceManager();

    private String nodeId;

    private MonitorRecordManager recordManager;

    /**
     * 3,600,000 ms per hour and 86,400,000 ms per day, used both as bucket widths and as the 7-day
     * and 30-day limits.
     */
    private long HOUR_MILLIS = 60 * 60 * 1000;
    private long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Chooses how getIntervalStartTime truncates the current time.
     */
    private enum IntervalType {HOUR, DAY, MONTH}

    public MonitorNodeInsAccessStatisticsResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(Arrays.asList(Method.GET.getName(), Method.HEAD.getName()));
        // The route's "id" is the only key sent to every count query and the key read back from
        // each result map.
        nodeId = (String) getRequest().getAttributes().get("id");
        // May be null; isResourceExist then reports the resource as missing.
        recordManager = util.getMonitorManager().getMonitorRecordManager();

    }

    @Override
    public final Object getResourceContent() {
        List<MonitorInsAccessStatisticsInfo> insAccessStatisticsInfos = new ArrayList<>();
        // Both parameters are needed for an explicit range; with only one of them the request
        // falls through to the preset branch.
        if (getURLParameter().containsKey("startTime") && getURLParameter().containsKey("endTime")) {
            long start = 0;
            long end = 0;
            try {
                start = Long.valueOf(getURLParameter().get("startTime"));
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(ARGUMENT_NOT_INVALID_NUMBER_KEY,"startTime"), e);
            }
            try {
                end = Long.valueOf(getURLParameter().get("endTime"));
            } catch (NumberFormatException e) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resource.getMessage(ARGUMENT_NOT_INVALID_NUMBER_KEY,"endTime"), e);
            }
            // A span that is zero, negative or longer than 30 days yields an empty list.
            insAccessStatisticsInfos = getAccessStatisticsBetween(start, end);
        } else {
            // Defaults to DAY when statisticType is absent or blank; an unknown, non-blank name
            // makes Enum.valueOf throw IllegalArgumentException.
            MonitorInsAccessStatisticsInfo.InsAccessStatisticType insAccessStatisticType = MonitorInsAccessStatisticsInfo.InsAccessStatisticType.DAY;
            String statisticType = getURLParameter().get("statisticType");
            if (StringUtils.isNotBlank(statisticType)) {
                insAccessStatisticType = MonitorInsAccessStatisticsInfo.InsAccessStatisticType.valueOf(statisticType);
            }
            switch (insAccessStatisticType) {
                case DAY:
                    // At 14:35 the first bucket starts at 14:00, and the 24th starts 23 hours
                    // earlier, at 15:00 the previous day.
                    insAccessStatisticsInfos = getFixedIntervalStatistics(getIntervalStartTime(IntervalType.HOUR), HOUR_MILLIS, 24);
                    break;
                case TWODAY:
                    insAccessStatisticsInfos = getFixedIntervalStatistics(getIntervalStartTime(IntervalType.HOUR), HOUR_MILLIS, 48);
                    break;
                case WEEK:
                    insAccessStatisticsInfos = getFixedIntervalStatistics(getIntervalStartTime(IntervalType.HOUR), HOUR_MILLIS, 168);
                    break;
                case MONTH:
                    // Thirty daily buckets, the first starting today at 0:00 and the rest stepping
                    // back one day each.
                    insAccessStatisticsInfos = getFixedIntervalStatistics(getIntervalStartTime(IntervalType.DAY), DAY_MILLIS, 30);
                    break;
                case YEAR:
                    insAccessStatisticsInfos = getYearAccessStatistics();
                    break;
                default:
                    break;
            }
        }
        return insAccessStatisticsInfos;
    }

    /**
     * Builds 13 boundaries on day 1 at 01:01:01: index 0 is next month, 1 is this month, and 12 is
     * eleven months back, with lenient Calendar rolling negative months into the prior year. In
     * March, the buckets run from March–April back to the previous April–May, twelve in all.
     */
    private List<MonitorInsAccessStatisticsInfo> getYearAccessStatistics() {
        List<String> nodeIds = new ArrayList<>();
        nodeIds.add(nodeId);
        long[] intervals = new long[13];
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Clearing zeroes the fields that set() leaves alone, such as milliseconds, so each
        // boundary depends only on year and month.
        calendar.clear();
        for (int i = 0; i < 13; i++) {
            calendar.set(year, month - (i - 1), 1, 1, 1, 1);
            intervals[i] = calendar.getTimeInMillis();
        }
        List<MonitorInsAccessStatisticsInfo> insAccessStatisticsInfos = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            long start = intervals[i];
            long end = intervals[i + 1];
            // Here end holds the earlier boundary, so the query always gets the earlier time
            // first, and each bucket is labelled with its earlier boundary.
            Map<String, Integer> map = recordManager.getNodesInstancesAccessCount(nodeIds, end, start);
            MonitorInsAccessStatisticsInfo monitorInsAccessStatisticsInfo = new MonitorInsAccessStatisticsInfo();
            monitorInsAccessStatisticsInfo.start = end;
            if (map.containsKey(nodeId)) {
                monitorInsAccessStatisticsInfo.accessCount = map.get(nodeId);
            }
            insAccessStatisticsInfos.add(monitorInsAccessStatisticsInfo);
        }
        return insAccessStatisticsInfos;
    }

    /**
     * Walks count buckets backwards from start. The first covers start to start+interval, and each
     * later one ends 1 ms before the previous start. For example, with start 14:00 and one hour,
     * the buckets are 14:00–15:00, then 13:00–13:59:59.999, and so on.
     */
    private List<MonitorInsAccessStatisticsInfo> getFixedIntervalStatistics(long start, long interval, long count) {
        List<String> nodeIds = new ArrayList<>();
        nodeIds.add(nodeId);
        List<MonitorInsAccessStatisticsInfo> insAccessStatisticsInfos = new ArrayList<>();
        long end = start + interval;
        for (int i = 0; i < count; i++) {
            Map<String, Integer> map = recordManager.getNodesInstancesAccessCount(nodeIds, start, end);
            MonitorInsAccessStatisticsInfo monitorInsAccessStatisticsInfo = new MonitorInsAccessStatisticsInfo();
            monitorInsAccessStatisticsInfo.start = start;
            if (map.containsKey(nodeId)) {
                monitorInsAccessStatisticsInfo.accessCount = map.get(nodeId);
            }
            insAccessStatisticsInfos.add(monitorInsAccessStatisticsInfo);
            // end must be set from the old start before start moves back, or the next bucket would
            // end in the wrong place.
            end = start - 1;
            start = start - interval;
        }
        return insAccessStatisticsInfos;
    }

    /**
     * Rounds start down and end up to whole hours or days, then takes the ceiling of the span over
     * the interval as the bucket count. Walking starts from the last bucket. For example, 10:20 to
     * 13:05 becomes 10:00 to 14:00, giving 4 hourly buckets starting at 13:00, 12:00, 11:00 and
     * 10:00.
     */
    private List<MonitorInsAccessStatisticsInfo> getAccessStatisticsBetween(long start, long end) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(start);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        long timeRange = end - start;

        if (timeRange > 0 && timeRange <= 7 * DAY_MILLIS) {
            // 以小时为间隔查询统计数据
            calendar.set(year, month, day, hour, 0, 0);
            long intervalStart = calendar.getTimeInMillis();
            //时间换算时，以小时为单位来计算，开始时间取小时整点，结束时间取小时整点下一个小时
            calendar.setTimeInMillis(end);
            // Lenient Calendar turns hour 24 into 0:00 of the next day, so an end at 23:30 rounds
            // up to midnight.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY) + 1, 0, 0);
            end = calendar.getTimeInMillis();
            // The ceiling makes sure a leftover partial interval still gets its own bucket.
            long intervalCount = ((end - intervalStart) % HOUR_MILLIS == 0) ? (end - intervalStart) / HOUR_MILLIS : (end - intervalStart) / HOUR_MILLIS + 1;
            return getFixedIntervalStatistics(end - HOUR_MILLIS, HOUR_MILLIS, intervalCount);
        } else if (timeRange > 7 * DAY_MILLIS && timeRange <= 30 * DAY_MILLIS) {
            // 以天为间隔查询统计数据
            calendar.set(year, month, day, 0, 0, 0);
            long intervalStart = calendar.getTimeInMillis();
            //时间换算时，以天为单位来计算，开始时间取天整点，结束时间取天整点下一天
            calendar.setTimeInMillis(end);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
            end = calendar.getTimeInMillis();
            // From Jan 1 15:00 to Jan 10 09:00, intervalStart is Jan 1 0:00 and end becomes Jan 11
            // 0:00. That gives 10 daily buckets, starting on Jan 10 and going back to Jan 1.
            long intervalCount = ((end - intervalStart) % DAY_MILLIS == 0) ? (end - intervalStart) / DAY_MILLIS : (end - intervalStart) / DAY_MILLIS + 1;
            return getFixedIntervalStatistics(end - DAY_MILLIS, DAY_MILLIS, intervalCount);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the current time in the default time zone. It clears the Calendar before resetting it
     * so that milliseconds and other unset fields are zero, giving an exact boundary.
     */
    private long getIntervalStartTime(IntervalType intervalType) {
        Calendar calendar = Calendar.getInstance();
        if (intervalType == IntervalType.HOUR) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            calendar.clear();
            //以小时为单位间隔开始时间取当前小时的整点
            calendar.set(year, month, day, hour, 0, 0);
        } else if (intervalType == IntervalType.DAY) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.clear();
            //以天为单位间隔开始时间取当前天的0点。(即今天的0:00:00)
            calendar.set(year, month, day, 0, 0, 0);
        } else if (intervalType == IntervalType.MONTH) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            calendar.clear();
            //日期取0，即上个月最后一天的0点
            calendar.set(year, month, 0, 0, 0, 0);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public boolean isResourceExist() {
        // Exists only when a record manager is available and the node id is among the monitored
        // nodes.
        if (recordManager == null) {
            return false;
        }
        MonitorNodeInfo monitorNodeInfo = util.getMonitorManager().getMonitoredNodesManager().getMonitorNode(nodeId);
        return monitorNodeInfo != null;
    }
}
