package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * 三维图层类。
 */
public abstract class Layer3DSetting implements Serializable {

	/**
	 * Subclasses set layer3DDatasetType in their constructors to IMAGE, GRID or the like, and
	 * implement copy() to keep their concrete type.
	 */
	private static final long serialVersionUID = -8485005050786296557L;

	/**
	 * Layer3D数据集类型。
	 * <p>
	 * 包含影像数据集、栅格数据集和矢量数据集三种类型。
	 * </p>
	 * 
	 * 对应的REST JSON样式的 <code><b>Layer3DSetting.layer3DDatasetType</b></code> 字段。
	 */
	public Layer3DDatasetType layer3DDatasetType;

	/**
	 * 复制当前对象。
	 * 
	 * @return 返回当前对象的复制。
	 */
	public abstract Layer3DSetting copy();
}
