package com.torrerio.services.protocols.wfs.v_1_0_0;

import com.torrerio.services.protocols.wfs.DeleteParameter;
import com.torrerio.services.protocols.wfs.InsertParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * The operations of one WFS 1.0.0 Transaction request; its updates carry the commontypes
 * properties of the 1.0.0 service.
 */
public class TransactionParameter {

	/**
	 * 操作句柄
	 */
	public String handle;

	/**
	 * The three lists start empty rather than null, so operations can be added directly without a
	 * null check.
	 */
	public List<InsertParameter> insertParameters = new ArrayList<InsertParameter>();

	public List<UpdateParameter> updateParameters = new ArrayList<UpdateParameter>();

	public List<DeleteParameter> deleteParameters = new ArrayList<DeleteParameter>();
}
