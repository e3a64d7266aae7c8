/*
 * Plain public-field holder for the values submitted when requesting offline authorization; it has
 * no behavior.
 */
package com.torrerio.server.config;

public class IExpressOfflineRequestInfo {
    /**
     * 指纹
     */
    public String uuid;
    /**
     * 服务器license序列号
     */
    public String licenseServer;
    /**
     * 离线授权过期日期
     */
    public String licensePeriod;
    /**
     * 申请离线授权时的描述信息
     */
    public String clientDesc;
}
