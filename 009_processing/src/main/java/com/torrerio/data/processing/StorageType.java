/*
 * Defines the storage layouts a scene cache can use as constant instances of a shared enum base.
 * Each constant is built with the same number for its value and its native code, running from 0 to
 * 4.
 */
package com.torrerio.data.processing;

public final class StorageType extends com.torrerio.data.Enum {

	/**
	 * Private, so the five constants declared below are the only instances; for every one of them
	 * both numbers passed to the base are equal.
	 */
	private StorageType(int value, int ugcValue) {
		super(value, ugcValue);
	}

	/**
	 * 按原始数据组织方式保存场景缓存。该方式下，S3M 和 3DTiles 缓存的模型压缩，GLTF 缓存的模型按照三角面片是否连续层级间生成子文件夹。
	 */
	public static final StorageType Original = new StorageType(0, 0);

	/**
	 * 小文件单文件存储，S3M/3DTiles/GLTF 中的模型缓存存放在一个文件中，该方式下会对缓存文件夹中的影像作优化。<highlight>该方式下的场景缓存仅生成映射文件，无法用于发布服务和其他作业使用</highlight>。
	 */
	public static final StorageType Compact = new StorageType(1, 1);

	/**
	 * 大文件单文件存储，S3M/3DTiles/GLTF 中的数据缓存存放在三个单独文件中，该方式下会对影像作优化。<highlight>该方式下的场景缓存仅生成映射文件，无法用于发布服务和其他作业使用</highlight>。
	 */
	public static final StorageType Single = new StorageType(2, 2);

	/**
	 * mongoDB存储模式
	 */
	public static final StorageType MongoDB = new StorageType(3, 3);

	/**
	 * GPKG存储模式
	 */
	public static final StorageType GPKG = new StorageType(4, 4);
}
