package com.torrerio.services.components;

import java.util.List;
import java.util.Objects;

/**
 * <p>
 * 名称: 监控设置
 * </p>
 * <p>
 * 说明: 影像监控配置
 * </p>
 *
 */
public class MonitoringSetting {

    /**
     * 行为类型
     */
    enum ActionType {
        /**
         *  优化
         */
        OPTIMIZE,
        /**
         * 增加
         */
        APPEND,

        /**
         *  更新切片
         */
        UPDATETILE
    }

    /**
     * Fields may stay null or zero; the unit of the interval and the start time format are not
     * checked here.
     */
    private List<String> paths;
    private String startTime;
    private int intervalTime;
    private List<ActionType> actions;

    /**
     * 获取监控的路径
     * @return 路径列表
     */
    public List<String> getPaths() {
        return paths;
    }

    /**
     * <p>设置 监控的路径</p>
     * @param paths 该参数设置监控的的路径
     */
    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    /**
     * <p>获取 监控开始时间</p>
     * @return 时间
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * <p>设置 监控开始时间</p>
     *
     * @param startTime 该参数设置监控开始时间
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * <p>获取 监控时间间隔</p>
     * @return 间隔值
     */
    public int getIntervalTime() {
        return intervalTime;
    }

    /**
     * <p>设置 监控时间间隔</p>
     * @param intervalTime 间隔值
     */
    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    /**
     * <p>获取 监控行为</p>
     * @return 行为列表
     */
    public List<ActionType> getActions() {
        return actions;
    }

    /**
     * <p>设置 监控行为</p>
     * @param actions 该参数设置监控行为类型
     */
    public void setActions(List<ActionType> actions) {
        this.actions = actions;
    }

    /**
     * Compares all fields; for lists, order matters, so the same paths in another order are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MonitoringSetting that = (MonitoringSetting) o;
        return intervalTime == that.intervalTime &&
                Objects.equals(paths, that.paths) &&
                Objects.equals(startTime, that.startTime) &&
                Objects.equals(actions, that.actions);
    }

    /**
     * Uses the same fields as equals, keeping equal settings at equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(paths, startTime, intervalTime, actions);
    }
}
