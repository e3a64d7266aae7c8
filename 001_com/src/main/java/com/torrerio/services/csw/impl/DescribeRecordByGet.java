/*
 * Supplies DescribeRecord parameters from a GET request's map, read under the upper-case keys
 * TYPENAME, OUTPUTFORMAT and SCHEMALANGUAGE. A missing key yields null, which the base class skips
 * as blank.
 */
package com.torrerio.services.csw.impl;

import java.util.Map;

public class DescribeRecordByGet extends AbstractDescribeRecord {

	private Map<String, String> paramMap;

	public DescribeRecordByGet(Map<String, String> paramMap) {
		super();
		this.paramMap = paramMap;
	}

	@Override
	protected String getTypeName() {
		return paramMap.get("TYPENAME");
	}

	@Override
	protected String getOutputFormat() {
		return paramMap.get("OUTPUTFORMAT");
	}

	@Override
	protected String getSchemaLanguage() {
		return paramMap.get("SCHEMALANGUAGE");
	}

}
