package com.torrerio.server.config;

/**
 * 生成离线授权文件时提交的信息
 */
public class IExpressOfflineInfo {

    /**
     * 指纹
     */
    public String uuid;
    /**
     * 服务器license序列号
     */
    public String licenseServer;
    /**
     * License生效时间
     */
    public String startDate;
    /**
     * License过期时间
     */
    public String endDate;

    /**
     * 离线文件描述
     */
    public String clientDesc;

    /**
     * 生成的authority.code内容
     */
    public String authorityCode;

    /**
     * iserver版本
     */
    public String iserverVersion = "iExpress";
}
