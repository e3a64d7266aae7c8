/*
 * Tracks one user's recent login failures to decide when to lock the user, and tells whether a
 * stored lock time has expired. Each instance keeps its own time-ordered list of failure times,
 * checked against a shared static setting. periodLength and allowFailCountPerPeriod are copied
 * from the setting at construction. The enable flag and lock time are read on every call, so
 * setSetting only partly affects counters that already exist.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.UserPasswordErrorCounterSetting;

import java.util.LinkedList;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 统计用户登陆失败次数
 */
public class UserAuthenticateFailedCounter {

    private static UserPasswordErrorCounterSetting setting;
    
    private long periodLength;
    private int allowFailCountPerPeriod;
    
    static {
        setting = UserPasswordErrorCounterSetting.createDefault();
    }
    
    private LinkedList<Long> failureTimestamps;
    
    public UserAuthenticateFailedCounter() {
        this.periodLength = setting.getPeriodLength();
        this.allowFailCountPerPeriod = setting.getAllowFailCountPerPeriod();
        this.failureTimestamps = new LinkedList<Long>();
    }
    
    /**
     * Records one failure and reports whether to lock. Example with an allowance of 3 and a period
     * of 60000 ms, and failures at 0, 10, 20 and 50 s: the fourth makes the size 4, which is over
     * 3, so the earliest (0) is removed and 50000 < 60000 returns true. Removing the earliest
     * keeps the list at the allowance after each check. When protection is off, the failure is not
     * recorded.
     */
    public synchronized boolean shouldLock() {
        if (!setting.isPasswordErrorProtectEnable()) {
            return false;
        }
        
        long now = System.currentTimeMillis();
        this.failureTimestamps.addLast(now);
        
        if (this.failureTimestamps.size() <= this.allowFailCountPerPeriod) {
            return false;
        }
        
        // 当前计数器的连续时间段内存在超过阀值次数的错误登陆记录，则锁定用户
        Long earliestTimestamp = this.failureTimestamps.pollFirst();
        if (now - earliestTimestamp < this.periodLength) {
            return true;
        } else {
            return false;
        }
    }
    
    public synchronized void clear() {
        this.failureTimestamps.clear();
    }
    
    /**
     * Missing or non-numeric text counts as expired. Otherwise the lock is over once more than
     * getLockedTime() ms have passed since the stamp. With protection off, any stamp in the past
     * also counts as over.
     */
    public static boolean isLockOverTime(String lockedTimeStampStr) {
       if (StringUtils.isEmpty(lockedTimeStampStr) || !NumberUtils.isNumber(lockedTimeStampStr)) {
            return true;
        }
       if (!setting.isPasswordErrorProtectEnable() && Long.valueOf(lockedTimeStampStr) < System.currentTimeMillis()) {
           return true;
       }
       
        if (System.currentTimeMillis() - Long.valueOf(lockedTimeStampStr) > setting.getLockedTime()) {
            return true;
        } else {
            return false;
        }
    }

    public static UserPasswordErrorCounterSetting getSetting() {
        return setting;
    }

    public static void setSetting(UserPasswordErrorCounterSetting setting) {
        UserAuthenticateFailedCounter.setting = setting;
    }
}
