package com.torrerio.services.licenses;

import com.torrerio.cloudlicense.commontypes.MachineInfo;

import java.util.List;

/**
 * Activation request data. The fields are public, set directly and not validated here.
 */
class LinceseActiveParam {
    /**
     * 用户名和邮箱
     */
    public LicenseUser user;
    /**
     * 机器信息，包括机器名和Mac地址
     */
    public MachineInfo machine;

    /**
     * 软件版本信息 数据类型未定
     */
    public Object soft;

    /**
     * 订单中的产品类型信息 数据类型未定
     */
    public List<String> productTypes;
    /**
     * 包含功能集合 数据类型未定
     */
    public List<String> productCodes;

    /**
     * 联机模式 值定义未定
     */
    public int licMode;

    /**
     * 许可类型 值定义未定
     */
    public int licType;
}
