/*
 * Lists the texture compression formats as enum constants whose value and native code are the same
 * number, and maps a native code back to its constant. On first use, the lookup builds two
 * parallel lists under a lock: one of codes and one of constants. It then finds the code's index
 * and returns the constant at that same index.
 */
package com.torrerio.data.processing;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 纹理压缩格式
 */
public class TextureCompressType extends com.torrerio.data.Enum {
	/**
	 * Guards the one-time creation of the lookup lists, so concurrent first calls do not both
	 * build them.
	 */
	static private ReentrantLock m_lock = new ReentrantLock();
	private static ArrayList<com.torrerio.data.Enum> m_values = new ArrayList<com.torrerio.data.Enum>();

	TextureCompressType(int value, int ugcValue) {
		super(value, ugcValue);
		// Every instance is flagged as custom in the base enum.
		super.setCustom(true);
	}

	private static ArrayList<TextureCompressType> g_preDefEntries = null;
	private static ArrayList<Integer> g_preDefValues = null;

	/**
	 * Unknown codes throw RuntimeException with a localized message instead of returning null.
	 */
	static TextureCompressType parseUGCValue(int ugcValue) {
		m_lock.lock();
		try {
			if (g_preDefEntries == null) {
				g_preDefEntries = new ArrayList<TextureCompressType>();
				g_preDefValues = new ArrayList<Integer>();
				getEnumNameValueAndEntry(TextureCompressType.class, null, g_preDefValues, g_preDefEntries);
			}
		} finally {
			m_lock.unlock();
		}

		// Checked before indexOf, which would return -1 for a missing code and make the get call
		// fail.
		if (!g_preDefValues.contains(ugcValue)) {
			String message = InternalResource.loadString("ugcValue:" + ugcValue, "Global_EnumValueIsError",
					"processing_resources");
			throw new RuntimeException(message);
		}

		// Works only because both lists are filled together, so position i among the codes matches
		// position i among the entries.
		int index = g_preDefValues.indexOf(Integer.valueOf(ugcValue));
		return g_preDefEntries.get(index);
	}

	/**
	 * 不压缩
	 */
	public static final TextureCompressType TEXTURECOMPRESS_NONE = new TextureCompressType(0, 0);

	/**
	 * DXT格式
	 */
	public static final TextureCompressType TEXTURECOMPRESS_DXT = new TextureCompressType(14, 14);

	/**
	 * ETC格式
	 */
	public static final TextureCompressType TEXTURECOMPRESS_ETC = new TextureCompressType(22, 22);

	/**
	 * PVR格式
	 */
	public static final TextureCompressType TEXTURECOMPRESS_PVR = new TextureCompressType(20, 20);

	/**
	 * JPG格式
	 */
	public static final TextureCompressType TEXTURECOMPRESS_JPG = new TextureCompressType(23, 23);

	/**
	 * PNG格式
	 */
	public static final TextureCompressType TEXTURECOMPRESS_PNG = new TextureCompressType(12, 12);

	/**
	 * WEBP格式
	 */
	public static final TextureCompressType TEXTURECOMPRESS_WEBP = new TextureCompressType(25, 25);

}
