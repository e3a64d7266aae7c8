/*
 * Holds the authorization details of one license feature in public fields, which read-only getters
 * expose and one of three constructors fills in.
 */
package com.torrerio;

import java.util.Date;

/**
 * Supermap许可模块的授权信息
 */
public class LicenseFeatureInfo {
	public long m_id;
	public String m_name;
	public String m_connectmode;
	public boolean m_isTrial;
	public boolean m_vmenable;
	public int m_maxlogins;
	/**
	 * No constructor sets this, so it stays 0 unless a caller assigns the public field directly.
	 */
	public int m_Logins;
	public Date m_startTime;
	public Date m_expiredTime;

	public long m_keyid;
	public String m_keyType;
	/**
	 * No constructor or getter touches this; it is read and written only through the public field.
	 */
	public String m_licData;
	public String m_version;

	/**license ID*/
	public long getID() {
		return m_id;
	}

	/**产品名称*/
	public String getName() {
		return m_name;
	}
	/**授权方式*/
	public String getConnectMode() {
		return m_connectmode;
	}

	/**是否为试用版*/
	public Boolean isTrial() {
		// The primitive flag is autoboxed, so the result is never null.
		return m_isTrial;
	}

	/**是否可以安装在虚拟机上*/
	public Boolean isVMEnable() {
		return m_vmenable;
	}

	/**最大并发数*/
	public int getMaxLogins() {
		return m_maxlogins;
	}

	/**当前使用并发数*/
	public int getLogins() {
		return m_Logins;
	}

	/**授权开始时间*/
	public Date getStartTime() {
		// Returns the same Date instance the constructor received, so changing it changes this
		// object's state.
		return m_startTime;
	}

	/**授权过期时间*/
	public Date getExpiredTime() {
		return m_expiredTime;
	}

	/**加密锁ID*/
	public long getKeyID() {
		return m_keyid;
	}

	/**加密锁类型 */
	public String getKeyType() {
		return m_keyType;
	}

	/**Supermap产品版本信息*/
	public String getVersion() {
		return m_version;
	}

	/**
	 * Leaves m_version null; the eleven-argument form also records a version.
	 */
	public LicenseFeatureInfo(long id, String name, String connectmode, boolean isTrial, boolean vmenable, int maxlogins, Date startTime,
			Date expiredTime, long keyid, String keytype) {
		this.m_id = id;
		this.m_name = name;
		this.m_connectmode = connectmode;
		this.m_isTrial = isTrial;
		this.m_vmenable = vmenable;
		this.m_maxlogins = maxlogins;
		this.m_startTime = startTime;
		this.m_expiredTime = expiredTime;
		this.m_keyid = keyid;
		this.m_keyType = keytype;
	}

	public LicenseFeatureInfo(long id, String name, String connectmode, boolean isTrial, boolean vmenable, int maxlogins, Date startTime,
								 Date expiredTime, long keyid, String keytype, String version) {
		this.m_id = id;
		this.m_name = name;
		this.m_connectmode = connectmode;
		this.m_isTrial = isTrial;
		this.m_vmenable = vmenable;
		this.m_maxlogins = maxlogins;
		this.m_startTime = startTime;
		this.m_expiredTime = expiredTime;
		this.m_keyid = keyid;
		this.m_keyType = keytype;
		this.m_version = version;
	}

	/**
	 * Leaves every field at its default: zero, false or null.
	 */
	public LicenseFeatureInfo() {
	}
}
