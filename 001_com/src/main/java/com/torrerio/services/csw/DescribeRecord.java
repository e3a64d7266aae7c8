/*
 * Supplies a DescribeRecordType through one method, which may throw OGCException.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;

import net.opengis.cat.csw.v_2_0_2.DescribeRecordType;

public interface DescribeRecord {
	
	public DescribeRecordType getDescribeRecordType()  throws OGCException;
}
