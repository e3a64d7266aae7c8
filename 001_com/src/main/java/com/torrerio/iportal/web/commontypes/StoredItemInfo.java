/*
 * Describes a stored item like StoreInfo does, adding a lifecycle status.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Date;

public class StoredItemInfo {
	public enum Status {
		/**正常*/
		OK,
		/**有进度正在修改*/
		MODIFYING,
		/**已创建*/
		CREATED,
		/**不存在*/
		DOEST_NOT_EXIST,
	}

	/**
	 * Status is set here so that a freshly built instance has CREATED rather than null.
	 */
	public StoredItemInfo() {
		status = Status.CREATED;
	}

	public String id;
	public long size;
	public Status status;
	public Date lastModfiedTime;
	public String digest;

}
