/*
 * Record of one connected client, holding the time it last connected and its ClientType through
 * plain getters and setters.
 */
package com.torrerio.server.config;

import java.util.Date;

public class MobileInfo {

    /**
     * 最后连接时间
     */
    private Date lastConnectTime;

    private ClientType type;

    public Date getLastConnectTime() {
        return lastConnectTime;
    }

    public void setLastConnectTime(Date lastConnectTime) {
        this.lastConnectTime = lastConnectTime;
    }

    public ClientType getType() {
        return type;
    }

    public void setType(ClientType type) {
        this.type = type;
    }
}
