package com.torrerio.services.util;

import java.util.Date;

/**
 * 专有云获取许可信息 描述某一专有云中某一许可的信息
 */
public class LicenseEntryInfo {
    /**
     * 到期日期时间
     */
    public String expireDateTime;

    /**
     * 到期日期
     */
    public Date expireDate;

    /**
     * 许可id
     */
    public long licenseID;

    /**
     * 许可是否有效
     */
    public boolean licenseStatus;

    /**
     * 是否试用版
     */
    public boolean isTrial = true;

    /**
     * @deprecated 许可名称
     */
    @Deprecated
    public String licenseName;

    /**
     * @deprecated 许可起作用的模式
     */
    @Deprecated
    public String licenseModel;

    /**
     * @deprecated 加密锁类型
     */
    @Deprecated
    public String hardwareKeyType;

}
