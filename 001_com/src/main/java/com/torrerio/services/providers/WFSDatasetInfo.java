/*
 * Vector dataset description extended with a WFS coordinate system code; the copy constructor and
 * copy() carry that code along with the fields copied by the parent class.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;

/**
 * WFS 数据集信息。
 * </p>
 */
public class WFSDatasetInfo extends DatasetVectorInfo {
	private static final long serialVersionUID = 5089984461527335374L;
	/**
	 * WFS 数据集可坐标系代码。
	 */
	public String crsCode;

	/**
	 * 默认构造函数。
	 */
	public WFSDatasetInfo() {
	}

	/**
	 * 使用拷贝实例构造新实例。
	 * 
	 * @param copy
	 *            指定的拷贝实例。
	 */
	public WFSDatasetInfo(WFSDatasetInfo copy) {
		super(copy);
		this.crsCode = copy.crsCode;
	}

	@Override
	public DatasetInfo copy() {
		return new WFSDatasetInfo(this);
	}

}
