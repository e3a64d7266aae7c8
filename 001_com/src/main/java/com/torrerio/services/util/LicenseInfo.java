/*
 * Plain data holder for license details: server version, organization, user, license model and
 * hardware key type, plus a summary of product parts and the list of per-license entries.
 */
package com.torrerio.services.util;

import java.util.List;

public class LicenseInfo {
    /**
     * iServer 版本
     */
    public String iserverVersion;

    /**
     * 单位名称
     */
    public String companyName;

    /**
     * 用户名称
     */
    public String user;
    /**
     * 许可模式
     */
    public String licenseModel;
    /**
     * 硬件锁类型
     */
    public String hardwareKeyType;

    /**
     * @deprecated 许可服务器名称
     */
    @Deprecated
    public String licenseServer;

    /**
     * @deprecated 产品版本
     */
    @Deprecated
    public String productVersion;

    /**
     * 专有云产品部件信息
     */
    public LicenseSummaryInfo summaryInfo;

    /**
     * 专有云产品部件信息有效性
     */
    public List<LicenseEntryInfo> entryInfos;
}
