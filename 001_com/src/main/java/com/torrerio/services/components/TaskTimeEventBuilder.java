/*
 * Turns a task's daily time windows into start and pause events for the day held in baseTime. For
 * each TimeCondition the H:MM strings are parsed, start and stop are put on baseTime's date, and
 * the pair is treated as a same-day window or one crossing midnight; optional weekdays then decide
 * which events apply today. A StartTaskEvent calls the runner's proceed and a PauseTaskEvent calls
 * pause with WAITTING. Every Calendar is a clone of baseTime, so baseTime itself is never changed.
 */
package com.torrerio.services.components;

import com.torrerio.services.precache.commontypes.RunState;
import com.torrerio.services.precache.commontypes.TimeCondition;
import com.torrerio.services.precache.commontypes.Week;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class TaskTimeEventBuilder {
    private Calendar baseTime;

    public TaskTimeEventBuilder(Calendar cal) {
        this.baseTime = cal;
    }

    /**
     * Returns no events when the task is COMPLETED, PAUSED or STOPPED. Without conditions, one
     * start at baseTime with seconds cleared is returned. For a same-day window such as
     * 12:00-14:00 the start is added only while 14:00 is still after baseTime, but the pause is
     * always added.
     */
    public List<TimeEvent> build(TaskControl.TaskWithRuningInfo task) {
        List<TimeEvent> result = new ArrayList<TimeEvent>();
        if (isTaskDone(task)) {
            return result;
        }
        if (task.info.conditions == null) {
            Calendar start = newCalendar();
            clearSeconds(start);// 时间 'StartTime':YYYY-MM-DD HH:MM:ss
            result.add(new StartTaskEvent(task, start.getTime()));
        } else {
            TimeCondition[] conditions = task.info.conditions;
            for (TimeCondition source : conditions) {
                // 建图任务开始的时间加进去
                IntTimeCondition cond = toIntCondition(source);
                Calendar start = buildStartTime(cond);
                Calendar stop = buildStopTime(cond);
                if (isEndAfterStart(start, stop)) {// 开始时间和结束时间都在当天，如12:00-14:00
                    if (cond.week != null) {// 构建时间有设置
                        if (isTodayInWeek(cond.week)) {// 能够有运行计划
                            if (stop.getTime().compareTo(baseTime.getTime()) > 0) {
                                result.add(new StartTaskEvent(task, start.getTime()));// 开始的任务也加进去了
                            }
                            result.add(new PauseTaskEvent(task, stop.getTime()));
                            // 结束的任务也加进去了
                        }
                    } else {
                        if (stop.getTime().compareTo(baseTime.getTime()) > 0) {
                            result.add(new StartTaskEvent(task, start.getTime()));
                        }
                        result.add(new PauseTaskEvent(task, stop.getTime()));
                    }
                } else {
                    // For a window across midnight such as 22:00-02:00, both times sit on
                    // baseTime's date, so the 02:00 pause ends the window begun the day before and
                    // the 22:00 start opens today's.
                    if (cond.week != null) {// 如 9:00-1:00
                        // 如1号到2号的任务1号的9点-1点的任务不要
                        if (isYesterdayInWeek(cond.week)) {// 昨天有运行计划
                            result.add(new PauseTaskEvent(task, stop.getTime()));
                        }
                        if (isTodayInWeek(cond.week)) {// 今天有运行计划
                            result.add(new StartTaskEvent(task, start.getTime()));
                        }
                    } else {
                        // Without weekdays the pause is added only if today's start is still ahead
                        // of baseTime.
                        if (start.after(baseTime)) {
                            result.add(new PauseTaskEvent(task, stop.getTime()));
                        }
                        result.add(new StartTaskEvent(task, start.getTime()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * A task with no state yet counts as not done.
     */
    private boolean isTaskDone(TaskControl.TaskWithRuningInfo task) {
        // 当前的任务的状态是否是结束的状态
        if (task.state == null) {
            return false;
        }
        return Arrays.asList(RunState.COMPLETED, RunState.PAUSED, RunState.STOPPED).contains(
                task.state.runState);
    }

    /**
     * Calendar numbers Sunday 1 to Saturday 7, so the day before Sunday wraps to Saturday, e.g.
     * Monday (2) gives Sunday (1).
     */
    private boolean isYesterdayInWeek(int[] week) {
        Calendar cal = newCalendar();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return containsDay(week, day == Calendar.SUNDAY ? Calendar.SATURDAY : day - 1);
    }

    private boolean isTodayInWeek(int[] week) {
        Calendar cal = newCalendar();
        int day = cal.get(Calendar.DAY_OF_WEEK);
        return containsDay(week, day);
    }

    /**
     * Linear scan that stops at the first match; an empty array gives false.
     */
    private boolean containsDay(int[] week, int day) {
        boolean isTodayInWeek = false;
        for (int i = -1; ++i< week.length && !isTodayInWeek;){
            isTodayInWeek = week[i] == day;
        }
        return isTodayInWeek;
    }

    /**
     * Equal times are not "after", so 10:00-10:00 takes the midnight-crossing path.
     */
    private boolean isEndAfterStart(Calendar start, Calendar end) {
        return end.after(start);
    }

    private Calendar buildStopTime(IntTimeCondition cond) {
        Calendar stop = newCalendar();
        stop.set(Calendar.HOUR_OF_DAY, cond.stopHour);
        stop.set(Calendar.MINUTE, cond.stopMinute);
        this.clearSeconds(stop);
        return stop;
    }

    private Calendar buildStartTime(IntTimeCondition cond) {
        Calendar begin = newCalendar();
        begin.set(Calendar.HOUR_OF_DAY, cond.startHour);
        begin.set(Calendar.MINUTE, cond.startMinute);
        this.clearSeconds(begin);
        return begin;
    }

    private void clearSeconds(Calendar cal) {
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Splits each time at its first colon, e.g. "9:05" gives hour 9 and minute 5; without a colon
     * indexOf returns -1 and substring throws, and non-digits make parseInt throw
     * NumberFormatException.
     */
    private IntTimeCondition toIntCondition(TimeCondition source) {
        IntTimeCondition cond = new IntTimeCondition();
        int splitPosition = source.startTime.indexOf(':');
        cond.startHour = Integer.parseInt(source.startTime.substring(0, splitPosition));
        cond.startMinute = Integer.parseInt(source.startTime.substring(splitPosition + 1));
        splitPosition = source.stopTime.indexOf(':');
        cond.stopHour = Integer.parseInt(source.stopTime.substring(0, splitPosition));
        cond.stopMinute = Integer.parseInt(source.stopTime.substring(splitPosition + 1));
        if (source.week != null) {
            cond.week = new int[source.week.length];
            for (int i = 0; i < source.week.length; i++) {
                cond.week[i] = toCalendarDay(source.week[i]);
            }
        } else {
            cond.week = null;
        }
        return cond;
    }

    /**
     * A value not listed leaves 0, which no DAY_OF_WEEK value matches.
     */
    private int toCalendarDay(Week week) {
        int weekDay = 0;
        switch (week) {
            case MONDAY:
                weekDay = Calendar.MONDAY;
                break;
            case TUESDAY:
                weekDay = Calendar.TUESDAY;
                break;
            case WEDNESDAY:
                weekDay = Calendar.WEDNESDAY;
                break;
            case THURSDAY:
                weekDay = Calendar.THURSDAY;
                break;
            case FRIDAY:
                weekDay = Calendar.FRIDAY;
                break;
            case SATURDAY:
                weekDay = Calendar.SATURDAY;
                break;
            case SUNDAY:
                weekDay = Calendar.SUNDAY;
                break;
            default:
                break;
        }
        return weekDay;
    }

    /**
     * Clone so callers may set fields without touching baseTime.
     */
    Calendar newCalendar() {
        return (Calendar) this.baseTime.clone();
    }

    /**
     * Holds the fire time and the task; subclasses supply run.
     */
    abstract static class TaskControlEvent extends TimeEvent {
        private Date time;
        private TaskControl.TaskWithRuningInfo task;

        public TaskControlEvent(TaskControl.TaskWithRuningInfo task, Date time) {
            this.time = time;
            this.task = task;
        }

        @Override
        public Date getTime() {
            return this.time;
        }

        protected TaskControl.TaskWithRuningInfo getTask() {
            return this.task;
        }
    }

    static class StartTaskEvent extends TaskControlEvent {
        public StartTaskEvent(TaskControl.TaskWithRuningInfo task, Date time) {
            super(task, time);
        }

        /**
         * Does nothing when the task has no runner; proceed itself ignores states it cannot start
         * from.
         */
        @Override
        public void run() {
            if (getTask().runner != null) {
                getTask().runner.proceed();
            }
        }
    }

    static class PauseTaskEvent extends TaskControlEvent {
        public PauseTaskEvent(TaskControl.TaskWithRuningInfo task, Date time) {
            super(task, time);
        }

        /**
         * TaskRunner.pause acts only on a RUNNING task or a live build thread.
         */
        @Override
        public void run() {
            if (getTask().runner != null) {
                getTask().runner.pause(RunState.WAITTING);
            }
        }
    }

    /**
     * 记录任务在一个星期中运行的信息，具体到每天的哪个时间
     */
    static class IntTimeCondition {
        public int startHour;
        public int startMinute;
        public int stopHour;
        public int stopMinute;
        /**
         * Calendar DAY_OF_WEEK values, or null when the window applies every day.
         */
        public int[] week;
    }
}
