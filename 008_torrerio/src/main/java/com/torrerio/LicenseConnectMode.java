/*
 * Defines the connection modes handed to the Hasp service as fixed instances of the custom Enum
 * base, each with equal value and UGC value; 2 is not among them. newInstance builds a mode for
 * any other number, appends it to m_values and re-registers that list in the inherited m_hashMap
 * under this class.
 */
package com.torrerio;

import java.util.ArrayList;

public final class LicenseConnectMode extends Enum{

    /**
     * Holds only modes made by newInstance, not the seven constants below.
     */
    private static ArrayList<Enum> m_values = new ArrayList<>();
    // 自定义枚举类型，方法必须是默认修饰符或private的，防止客户端创建该类实例
    LicenseConnectMode(int value, int ugcValue){
        super(value, ugcValue);
        super.setCustom(true);
    }

    public  static final LicenseConnectMode DEFAULT = new LicenseConnectMode(0,0);
    public  static final LicenseConnectMode HL_ONLY = new LicenseConnectMode(1,1);
    public  static final LicenseConnectMode LOCAL_ONLY = new LicenseConnectMode(3,3);
    public  static final LicenseConnectMode REMOTE_ONLY = new LicenseConnectMode(4,4);
    public  static final LicenseConnectMode SPECIFIED_HOSTNAME = new LicenseConnectMode(5,5);
    public  static final LicenseConnectMode SPECIFIED_IP = new LicenseConnectMode(6,6);
    public  static final LicenseConnectMode SPECIFIED_KEYID = new LicenseConnectMode(7,7);

    static LicenseConnectMode newInstance(int nValue)
    {
        LicenseConnectMode productType =  new LicenseConnectMode(nValue, nValue);
        m_values.add(productType);

        m_hashMap.put(LicenseConnectMode.class, m_values);
        return productType;
    }
}
