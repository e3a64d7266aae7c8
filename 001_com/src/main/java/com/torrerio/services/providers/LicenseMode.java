package com.torrerio.services.providers;

/**
 * @deprecated<br>
 *             License 授权模式
 */
@Deprecated
public enum LicenseMode {
    /**
     * 绑定计算机名称的 License 模式
     */
    COMPUTERNAME,
    /**
     * 硬件锁 License 模式
     */
    HARDWAREKEY,
    /**
     * 绑定网卡的 License 模式
     */
    NETWORKCARD,
    /**
     * 没有有效的 License
     */
    NOLICENSE,

    /**
     * 试用版 License 模式
     */
    TRIALVERSION;
}
