package com.torrerio.server.config;

/**
 * 密码保护：密码错误次数的锁定设置，以及修改密码时不能与之前多少个密码相同（passwordDiffCount）。
 */
public class PasswordProtectedSetting {

    public UserPasswordErrorCounterSetting userPasswordErrorCounterSetting;

    private int passwordDiffCount;

    /**
     * 默认的密码错误锁定设置，不检查历史密码。
     */
    public static PasswordProtectedSetting createDefault() {
        PasswordProtectedSetting setting = new PasswordProtectedSetting();
        // A new counter setting on each call, so defaults never share state.
        setting.userPasswordErrorCounterSetting = UserPasswordErrorCounterSetting.createDefault();
        // 0 means earlier passwords are not compared.
        setting.passwordDiffCount = 0;
        return setting;
    }

    public UserPasswordErrorCounterSetting getUserPasswordErrorCounterSetting() {
        return userPasswordErrorCounterSetting;
    }

    public int getPasswordDiffCount() {
        return passwordDiffCount;
    }

    public void setPasswordDiffCount(int passwordDiffCount) {
        this.passwordDiffCount = passwordDiffCount;
    }
}
