package com.torrerio.server.config;

/**
 * 会话设置：会话存储方式，会话超时（毫秒，不大于 0 时用 shiro 的默认值），是否检查同一用户在别处的登录，
 * 以及同一用户在别处登录时的处理方式（未设置时只报告，不注销其他会话）。
 */
public class SessionSetting {

    public SessionType type;

    /**
     * In milliseconds. 0 or less means the shiro default.
     */
    public long timeout;

    public boolean checkLoggedInAnotherPlace;

    public LoggedInAnotherPlaceProcessingStrategy loggedInAnotherPlaceProcessingStrategy;

    public SessionSetting() {
    }

    public SessionSetting(SessionType type) {
        this.type = type;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isCheckLoggedInAnotherPlace() {
        return checkLoggedInAnotherPlace;
    }

    public LoggedInAnotherPlaceProcessingStrategy getLoggedInAnotherPlaceProcessingStrategy() {
        return loggedInAnotherPlaceProcessingStrategy;
    }

    /**
     * 同类型的副本（子类复制各自的字段）。
     */
    public SessionSetting copy() {
        // This builds a plain SessionSetting, so every subclass overrides copy to keep its type
        // and fields.
        SessionSetting copy = new SessionSetting(type);
        copyTo(copy);
        return copy;
    }

    protected void copyTo(SessionSetting copy) {
        // type is copied again, so a copy built by a subclass constructor still gets the source's
        // type.
        copy.type = type;
        copy.timeout = timeout;
        copy.checkLoggedInAnotherPlace = checkLoggedInAnotherPlace;
        copy.loggedInAnotherPlaceProcessingStrategy = loggedInAnotherPlaceProcessingStrategy;
    }
}
