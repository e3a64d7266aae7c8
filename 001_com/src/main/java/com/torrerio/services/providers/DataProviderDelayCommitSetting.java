/*
 * Mutable, serializable holder for delayed-commit settings: an enable flag, a commit mode, a
 * record-count threshold, an update interval, a scheduled hour, minute and day list, an
 * error-logging flag and a cache path. It only stores values. No setter validates or converts its
 * input. The copy constructor, equals and hashCode all cover the same nine fields, so a copy
 * always compares equal to its source and has the same hash.
 */
package com.torrerio.services.providers;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 用于配置数据提交相关的信息
 * 
 */
public class DataProviderDelayCommitSetting implements Serializable {
    /**
     * A fixed id keeps serialized settings readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -6418524586011069543L;
    private  boolean enabled = false;
    /**
     * Given its default by the no-argument constructor rather than here, so an instance made
     * through the copy constructor takes the source's mode.
     */
    private CommitMode commitMode;
    private  int countToCommit = 1000;//默认值1000
    private  long updateInterval = 3600;//更新时间间隔
    /**
     * Together with minute and dayOfWeek this sets the commit time; the default is 3:00 on all
     * seven listed days, and out-of-range values are stored unchanged.
     */
    private int hour = 3;
    private int minute = 0;
    private String dayOfWeek = "1,2,3,4,5,6,7";//提交的星期几，默认每天
    /**
     * Defaults to false as a field, but the no-argument constructor turns it on.
     */
    private boolean logEntireErrorMsg;
    /**
     * Null unless set; a null path still takes part in equals and hashCode.
     */
    private  String cachePath;

    /**
     * 提交模式枚举
     */
    public enum CommitMode { 
       /**
        * 间隔更新模式
        */
        INTERVALUPDATE,
        /**
         * 固定时间更新模式
         */
        SPECIFICTIME }

      /**
       * 构造函数
       */
    public DataProviderDelayCommitSetting() {
        super();
        this.logEntireErrorMsg = true;
        this.commitMode = CommitMode.INTERVALUPDATE;
    }


    /**
     * 拷贝构造函数
     * 
     * @param dataProviderDelayCommitSetting 要拷贝的配置
     */
    public DataProviderDelayCommitSetting(DataProviderDelayCommitSetting dataProviderDelayCommitSetting) {
        // Strings are copied by reference, which is enough because they are immutable.
        super();
        // Rejects null before any field is read.
        if (dataProviderDelayCommitSetting == null) {
            throw new IllegalArgumentException("Param cannot be null!");
        }
        this.enabled = dataProviderDelayCommitSetting.enabled;
        this.cachePath = dataProviderDelayCommitSetting.cachePath;
        this.logEntireErrorMsg = dataProviderDelayCommitSetting.logEntireErrorMsg;
        this.dayOfWeek = dataProviderDelayCommitSetting.dayOfWeek;
        this.hour = dataProviderDelayCommitSetting.hour;
        this.minute = dataProviderDelayCommitSetting.minute;
        this.commitMode = dataProviderDelayCommitSetting.commitMode;
        this.updateInterval = dataProviderDelayCommitSetting.updateInterval;
        this.countToCommit = dataProviderDelayCommitSetting.countToCommit;
    }

    /**
     * 获取是否开启延迟提交
     * 
     * @return 是否开启
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 设置是否开启延迟自动提交  默认关闭 
     * 
     * @param delayCommit 是否开启
     */
    public void setEnabled(boolean delayCommit) {
        this.enabled = delayCommit;
    }

    public CommitMode getCommitMode() {
        return commitMode;
    }

    public void setCommitMode(CommitMode commitMode) {
        this.commitMode = commitMode;
    }

    /**
     * 获取多少条执行一次提交
     * 
     * @return 获得多少条提交一次
     */
    public int getCountToCommit() {
        return countToCommit;
    }


    /**
     * Zero or negative counts are accepted as given.
     */
    public void setCountToCommit(int countToCommit) {
        this.countToCommit = countToCommit;
    }


    public long getUpdateInterval() {
        return updateInterval;
    }


    public void setUpdateInterval(long updateInterval) {
        this.updateInterval = updateInterval;
    }


    public boolean isLogEntireErrorMsg() {
        return logEntireErrorMsg;
    }

    public void setLogEntireErrorMsg(boolean logEntireErrorMsg) {
        this.logEntireErrorMsg = logEntireErrorMsg;
    }


    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }


    public String getCachePath() {
        return cachePath;
    }


    public int getHour() {
        return hour;
    }


    public void setHour(int hour) {
        this.hour = hour;
    }


    public int getMinute() {
        return minute;
    }


    public void setMinute(int minute) {
        this.minute = minute;
    }


    public String getDayOfWeek() {
        return dayOfWeek;
    }


    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    /**
     * Uses the same fields as equals, so two default-constructed settings give the same hash.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder().append(isLogEntireErrorMsg()).append(isEnabled()).append(getCachePath())
                .append(getDayOfWeek()).append(getHour()).append(getMinute()).append(getCommitMode())
                .append(getUpdateInterval()).append(getCountToCommit()).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Uses instanceof rather than a class check, so a subclass instance can compare equal to
        // this class.
        if (!(obj instanceof DataProviderDelayCommitSetting)) {
            return false;
        }

        DataProviderDelayCommitSetting rhs = (DataProviderDelayCommitSetting) obj;

        // EqualsBuilder compares Strings and the enum with equals and treats two nulls as equal,
        // so two settings that differ only in one having a null cachePath are not equal.
        return new EqualsBuilder().append(isLogEntireErrorMsg(), rhs.isLogEntireErrorMsg())
                .append(isEnabled(), rhs.isEnabled()).append(getCachePath(), rhs.getCachePath())
                .append(getDayOfWeek(), rhs.getDayOfWeek()).append(getHour(), rhs.getHour())
                .append(getMinute(), rhs.getMinute()).append(getCommitMode(), rhs.getCommitMode())
                .append(getUpdateInterval(), rhs.getUpdateInterval()).append(getCountToCommit(), rhs.getCountToCommit())
                .isEquals();
    }
}
