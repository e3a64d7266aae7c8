package com.torrerio.server.config;

/**
 * 使用 Servlet 容器或 shiro 自带会话的会话设置。
 */
public class BuildInSessionSetting extends SessionSetting {

    public BuildInSessionSetting() {
        // The type is fixed to BuildIn.
        super(SessionType.BuildIn);
    }

    @Override
    public SessionSetting copy() {
        // Built as BuildInSessionSetting, so the copy keeps this type.
        SessionSetting copy = new BuildInSessionSetting();
        copyTo(copy);
        return copy;
    }
}
