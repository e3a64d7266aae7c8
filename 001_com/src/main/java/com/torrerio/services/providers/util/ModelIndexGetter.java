/*
 * Declares the one call that returns a model index as raw bytes, signalling failure through
 * RealspaceException.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.RealspaceException;

interface ModelIndexGetter {

	/**
	 * 获取indexb3dm的二进制文件
	 * 
	 * @throws RealspaceException
	 */
	public byte[] getModelIndex() throws RealspaceException;
}
