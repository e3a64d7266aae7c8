/*
 * Deprecated enumeration of online authentication modes, built on the Enum base class, where each
 * constant uses the same number as both ordinal and value.
 */
package com.torrerio.data;

import java.util.ArrayList;

/**
 * 该类已弃用。该类为枚举类，枚举了联机认证的方式。
 * 
 */
@Deprecated
public final class LicenseConnectMode extends Enum{

  LicenseConnectMode(int ordinal, int ugcValue) {
    super(ordinal, ugcValue);
    super.setCustom(true);
  }

  private static ArrayList<Enum> m_values = new ArrayList<Enum>();

  /**
   * No constant uses 2, so the values run 0, 1 and then 3 to 7.
   */
  public static final LicenseConnectMode DEFAULT = new LicenseConnectMode(0, 0);
  public static final LicenseConnectMode HL_ONLY = new LicenseConnectMode(1, 1);
  public static final LicenseConnectMode LOCAL_ONLY = new LicenseConnectMode(3, 3);
  public static final LicenseConnectMode REMOTE_ONLY = new LicenseConnectMode(4, 4);
  public static final LicenseConnectMode SPECIFIED_HOSTNAME = new LicenseConnectMode(5, 5);
  public static final LicenseConnectMode SPECIFIED_IP = new LicenseConnectMode(6, 6);
  public static final LicenseConnectMode SPECIFIED_KEYID = new LicenseConnectMode(7, 7);


  /**
   * Each call appends a fresh instance to the list and stores that list in the inherited map under
   * this class; repeated values are not merged.
   */
  static LicenseConnectMode newInstance(int value) {
    LicenseConnectMode newEnumValue = new LicenseConnectMode(value, value);
    m_values.add(newEnumValue);
    m_hashMap.put(LicenseConnectMode.class, m_values);
    return newEnumValue;
  }

}
