/*
 * Holds details of the license in use, filled either by the ten-argument constructor or by
 * convert, which copies each field from a core object of the same shape. The fields are
 * package-private so that convert can set them directly, and the public getters only read them.
 */
package com.torrerio.data;

import java.util.Date;

/**
 * @deprecated 本类已弃用。该类的对象存储了与使用中证书相关的信息。
 */
@Deprecated
public class LicenseFeatureInfo
{
	long m_id;
	String m_name;
	String m_connectmode;
	boolean m_isTrial;
	boolean m_vmenable;
	int		m_maxlogins;
	Date	m_startTime;
	Date	m_expiredTime;
	long	m_keyid;
	String 	m_keyType;
	/**
	 * Set only by convert; the ten-argument constructor leaves it null.
	 */
	String  m_licData;
	
	public long getID()
	{
		return m_id;
	}
	
	public String getName()
	{
		return m_name;
	}
	
	public String getConnectMode()
	{
		return m_connectmode;
	}
	
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public Boolean isTrial()
	{
		return m_isTrial;
	}
	
	public Boolean isVMEnable()
	{
		return m_vmenable;
	}
	
	public int getMaxLogins()
	{
		return m_maxlogins;
	}

	public Date getStartTime()
	{		
		return m_startTime;
	}
	
	public Date getExpiredTime()
	{
		return m_expiredTime;	
	}
	
	public long getKeyID()
	{
		return m_keyid;
	}
	
	public String getKeyType()
	{
		return m_keyType;
	}
	
	String LicenseData()
	{
		return m_licData;
	}

	/**
	 * Leaves numbers at zero, flags false and references null until they are set.
	 */
	public LicenseFeatureInfo()
	{
		
	}
	
	public LicenseFeatureInfo(long id, String name, String connectmode, 
						boolean isTrial, boolean vmenable, int maxlogins,
						Date startTime, Date expiredTime, long keyid, String keytype)
	{
		m_id = id;
		m_name = name;
		m_connectmode = connectmode;
		m_isTrial = isTrial;
		m_vmenable = vmenable;
		m_maxlogins = maxlogins;
		m_startTime = startTime;
		m_expiredTime = expiredTime;
		m_keyid = keyid;
		m_keyType = keytype;
	}
	
	/**
	 * infoCore must be non-null; the Date fields are assigned by reference, so both objects share
	 * the same Date instances.
	 */
	static LicenseFeatureInfo convert(com.torrerio.LicenseFeatureInfo infoCore)
	{
		LicenseFeatureInfo info = new LicenseFeatureInfo();
		info.m_id = infoCore.m_id;
		info.m_name = infoCore.m_name;
		info.m_connectmode = infoCore.m_connectmode;
		info.m_isTrial = infoCore.m_isTrial;
		info.m_vmenable = infoCore.m_vmenable;
		info.m_maxlogins = infoCore.m_maxlogins;
		info.m_startTime = infoCore.m_startTime;
		info.m_expiredTime = infoCore.m_expiredTime;
		info.m_keyid = infoCore.m_keyid;
		info.m_keyType = infoCore.m_keyType;
		info.m_licData = infoCore.m_licData;	

		return info;
	}

}
