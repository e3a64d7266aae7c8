package com.torrerio.server.config;

/**
 * 密码错误保护：periodLength（毫秒）内密码错误超过 allowFailCountPerPeriod 次则锁定用户 lockedTime（毫秒）。
 */
public class UserPasswordErrorCounterSetting {

    /**
     * Without createDefault, every value starts at 0 or false, and nothing is locked.
     */
    private boolean passwordErrorProtectEnable;
    private long periodLength;
    private int allowFailCountPerPeriod;
    private long lockedTime;

    /**
     * 默认不启用；启用后为 10 分钟内错 5 次锁定 30 分钟。
     */
    public static UserPasswordErrorCounterSetting createDefault() {
        UserPasswordErrorCounterSetting setting = new UserPasswordErrorCounterSetting();
        // Protection is off, though the period, count and lock time are filled in for when it is
        // enabled.
        setting.passwordErrorProtectEnable = false;
        // 10 * 60 * 1000 = 600000 ms. The long literal keeps the product a long.
        setting.periodLength = 10 * 60 * 1000L;
        setting.allowFailCountPerPeriod = 5;
        // 30 * 60 * 1000 = 1800000 ms.
        setting.lockedTime = 30 * 60 * 1000L;
        return setting;
    }

    public boolean isPasswordErrorProtectEnable() {
        return passwordErrorProtectEnable;
    }

    public void setPasswordErrorProtectEnable(boolean passwordErrorProtectEnable) {
        this.passwordErrorProtectEnable = passwordErrorProtectEnable;
    }

    public long getPeriodLength() {
        return periodLength;
    }

    public void setPeriodLength(long periodLength) {
        this.periodLength = periodLength;
    }

    public int getAllowFailCountPerPeriod() {
        return allowFailCountPerPeriod;
    }

    public void setAllowFailCountPerPeriod(int allowFailCountPerPeriod) {
        this.allowFailCountPerPeriod = allowFailCountPerPeriod;
    }

    public long getLockedTime() {
        return lockedTime;
    }

    public void setLockedTime(long lockedTime) {
        this.lockedTime = lockedTime;
    }
}
