package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * <p>要素中包含的附加信息，如要素记录的创建时间、创建者和最近修改的时间、修改者。</p>
 */
public class FeatureMetadata implements Serializable {

	/**
	 * An explicit serial version keeps existing serialized forms readable after compatible
	 * changes.
	 */
	private static final long serialVersionUID = 8654215490928818512L;

	/**
	 * @fieldof FeatureMetadata.
	 * @type long.
	 * @description 记录创建的时间。
	 */
	public long createTime;
	/**
	 * @fieldof FeatureMetadata.
	 * @type String.
	 * @description 记录的创建用户。
	 */
	public String createUser;
	/**
	 * @fieldof FeatureMetadata.
	 * @type long.
	 * @description 记录最近编辑的时间。
	 */
	public long lastEditTime;
	/**
	 * @fieldof FeatureMetadata.
	 * @type String.
	 * @description 记录最近编辑的用户。
	 */
	public String lastEditUser;

	/**
	 * 无参构造函数。
	 */
	public FeatureMetadata() {
	}

	/**
	 * 构造函数，使用指定参数构造一个 FeatureMetadata 对象。
	 * @param createTime 创建时间。
	 * @param createUser 创建用户。
	 * @param lastEditTime 最近修改时间。
	 * @param lastEditUser 最近修改用户。
	 */
	public FeatureMetadata(long createTime, String createUser, long lastEditTime, String lastEditUser) {
		// Values are stored as given with no checks. Null user names and any time value, including
		// 0, are accepted.
		this.createTime = createTime;
		this.createUser = createUser;
		this.lastEditTime = lastEditTime;
		this.lastEditUser = lastEditUser;
	}
}
