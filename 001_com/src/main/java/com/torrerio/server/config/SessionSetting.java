package com.torrerio.server.config;

/**
 * 会话设置：会话存储方式，以及同一用户在别处登录时的处理方式（未设置时只报告，不注销其他会话）。
 */
public class SessionSetting {

    public SessionType type;

    public LoggedInAnotherPlaceProcessingStrategy loggedInAnotherPlaceProcessingStrategy;

    public SessionSetting() {
    }

    public SessionSetting(SessionType type) {
        this.type = type;
    }

    public LoggedInAnotherPlaceProcessingStrategy getLoggedInAnotherPlaceProcessingStrategy() {
        return loggedInAnotherPlaceProcessingStrategy;
    }
}
