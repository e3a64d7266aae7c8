/*
 * Data storage capacity: limit and amount used.
 */
package com.torrerio.iportal.web.commontypes;

import java.io.Serializable;

/**
 * 
 * <p>Title: DataCapacityInfo</p>
 *
 * <p>Description: 数据管理 数据容量信息</p>
 *
 */
public class DataCapacityInfo implements Serializable{

	private static final long serialVersionUID = 6935841928653562210L;
	/**
	 * Default limit is 2147483648 bytes; the long literals matter, since 2*1024*1024*1024 in int
	 * arithmetic overflows to -2147483648.
	 */
	public long maxCapacity=2l*1024l*1024l*1024l;
	public long usedCapacity;
}
