/*
 * Enumeration of two clipping modes built on Enum: KEEPINSIDE and KEEPOUTSIDE, whose value and UGC
 * value are 0 and 1 respectively. parseUGCValue builds two parallel lookup lists lazily on its
 * first call and then maps a UGC value to its constant by position in those lists.
 */
package com.torrerio.data;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * ClippingType 是矢量裁剪类型。
 * </p>
 */

public final class ClippingType extends com.torrerio.data.Enum

{
	ClippingType(int value, int ugcValue) {
		super(value, ugcValue);
		super.setCustom(true);
	}
	
	private static ArrayList<Enum> m_values = new ArrayList<Enum>();
	/**
	 * Parallel lists that are null until the first parseUGCValue call; the same index pairs a UGC
	 * value with its constant.
	 */
	private static ArrayList<ClippingType> g_preDefEntries = null;
	private static ArrayList<Integer> g_preDefValues = null;
	private static ReentrantLock m_lock = new ReentrantLock();

	/**
	 * 返回与给定的 UGC 值相对应的裁剪类型。
	 * 
	 * 内部方法.
	 * 
	 * @param ugcValue 对应的 UGC 值
	 * @return 对应的 ClippingType；未找到时抛出 RuntimeException
	 */
	static ClippingType parseUGCValue(int ugcValue) {
		ClippingType type = null;
		// The null check sits inside the lock, so only one thread ever builds the lists. The
		// lookups after unlock only read them.
		m_lock.lock();
		if(g_preDefEntries == null) {
			g_preDefEntries = new ArrayList<ClippingType>();
			g_preDefValues = new ArrayList<Integer>();
			Enum.getEnumNameValueAndEntry(ClippingType.class, null, ClippingType.g_preDefValues,ClippingType.g_preDefEntries);
		}
		m_lock.unlock();
		
		Integer value = Integer.valueOf(ugcValue);
		// A value absent from the built list throws RuntimeException rather than returning null.
		// Otherwise indexOf finds the first match, and the constant at that same position is
		// returned.
		if(!g_preDefValues.contains(value)) {
			String messageString = InternalResource.loadString("ugcValue:"+ugcValue, "Global_EnumValueIsError", "data_resources");
			throw new RuntimeException(messageString);
		}
		else
		{
			int index = g_preDefValues.indexOf(value);
			type = g_preDefEntries.get(index);
		}
		return type;
	}

	/**
	 * 保留裁剪区域内部的部分
	 */
	public static final ClippingType KEEPINSIDE = new ClippingType(0,0);

	/**
	 * 保留裁剪区域外部的部分
	 */
	public static final ClippingType KEEPOUTSIDE = new ClippingType(1,1);

}
