/*
 * Mutable holder for license settings with public fields, defaulting to mode 1 and the loopback
 * host, plus a copy constructor.
 */
package com.torrerio.server.host.webapp;

/**
 * license 设置信息。
 */
public class SetLicenseInfo {
    /**
     * 授权方式，默认为 1
     */
    public int licMode = 1;

    /**
     * 用户名
     */
    public String user;
    /**
     * 公司
     */
    public String company;
    /**
     * license 标识码。
     */
    public String licIdentifyCode;
    /**
     * license 文件路径。
     */
    public String licFilePath;
    /**
     * 主机地址
     */
    public String server = "127.0.0.1";
    /**
     * 最大连接数
     */
    public String licMaxConnect;

    public SetLicenseInfo() {
        super();
    }

    /**
     * Copies all seven fields from source one by one, so the new object starts with the source's
     * values, defaults included. A null source is rejected with IllegalArgumentException before
     * any field is read.
     */
    public SetLicenseInfo(SetLicenseInfo source) {
        super();
        if (source == null) {
            throw new IllegalArgumentException("SetLicenseInfo is null");
        }
        this.licMode = source.licMode;
        this.user = source.user;
        this.company = source.company;
        this.licIdentifyCode = source.licIdentifyCode;
        this.licFilePath = source.licFilePath;
        this.server = source.server;
        this.licMaxConnect = source.licMaxConnect;
    }

}
