/*
 * Builds a CSW DescribeRecordType from three optional request values that subclasses supply
 * through abstract getters. getDescribeRecordType reads the type name, then the output format,
 * then the schema language. A blank value is left out of the result. A non-blank value must first
 * pass its private check, which throws OGCException with code InvalidParameterValue and the
 * parameter name as locator. A valid type name is split at its colon into a prefix and a local
 * part, and the prefix is mapped to a namespace URI; the resulting single QName is set as the
 * type-name list.
 */
package com.torrerio.services.csw.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.csw.DescribeRecord;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.cat.csw.v_2_0_2.DescribeRecordType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractDescribeRecord implements DescribeRecord {

	protected static final String RECORD_TARGETNAMESPACE = "http://www.opengis.net/cat/csw/2.0.2";
	protected static final String GMD_TARGETNAMESPACE = "http://www.isotc211.org/2005/gmd";
	protected static final String SMMD_TARGETNAMESPACE = "http://data.sbsm.gov.cn/smmd/2007";

	/**
	 * Shared lookup for the localized exception text, keyed as in INVALID_PARAMETER_VALUE_KEY.
	 */
	protected static ResourceManager cswResource = new ResourceManager(
			"com.torrerio.services.csw.CSWResource");

	private static final String INVALID_PARAMETER_VALUE_KEY = "CSWService.InvalidParameterValue";

	private static final String INVALID_PARAMETER_VALUE_CODE = "InvalidParameterValue";

	public AbstractDescribeRecord() {
	}

	@Override
	public DescribeRecordType getDescribeRecordType() throws OGCException {
		DescribeRecordType describeRecordType = new DescribeRecordType();

		String typeName = getTypeName();
		if (StringUtils.isNotBlank(typeName)) {
			checkTypeName(typeName);
			List<QName> typeNameList = new ArrayList<QName>();
			// For example "gmd:MD_Metadata" becomes QName(GMD_TARGETNAMESPACE, "MD_Metadata").
			// checkTypeName has already ensured a colon and a known prefix before this split.
			typeNameList.add(new QName(namespaceOf(typeName.split(":")[0]), typeName.split(":")[1]));
			describeRecordType.setTypeName(typeNameList);
		}

		String outputFormat = getOutputFormat();
		if (StringUtils.isNotBlank(outputFormat)) {
			checkOutputFormat(outputFormat);
			describeRecordType.setOutputFormat(outputFormat);
		}

		String schemaLanguage = getSchemaLanguage();
		if (StringUtils.isNotBlank(schemaLanguage)) {
			checkSchemaLanguage(schemaLanguage);
			describeRecordType.setSchemaLanguage(schemaLanguage);
		}

		return describeRecordType;
	}

	protected abstract String getTypeName();

	protected abstract String getOutputFormat();

	protected abstract String getSchemaLanguage();

	/**
	 * 检查typeNames的合法性,参数值的格式应该为：namespace-prefix+":"+element-name
	 * 
	 * @param typeNames
	 * @throws OGCException
	 */
	private void checkTypeName(String typeNames) throws OGCException {
		// A value with no colon at all, such as "Record", is rejected here before the prefix
		// lookup.
		if (typeNames.indexOf(':') < 0) {
			throw new OGCException(false,
					cswResource.getMessage(INVALID_PARAMETER_VALUE_KEY),
					INVALID_PARAMETER_VALUE_CODE, "TYPENAME");
		}

		String prefix = typeNames.split(":")[0];// 暂时只判断第一个
		String[] ArrayTypeName = { "gmd", "smmd", "csw" };

		// Prefix matching here is case-sensitive, so "GMD:MD_Metadata" is rejected even though
		// namespaceOf compares prefixes ignoring case.
		if (!ArrayUtils.contains(ArrayTypeName, prefix)) {
			throw new OGCException(false,
					cswResource.getMessage(INVALID_PARAMETER_VALUE_KEY),
					INVALID_PARAMETER_VALUE_CODE, "TYPENAME");
		}
	}

	private void checkOutputFormat(String format) throws OGCException {
		if (StringUtils.isBlank(format)) {
			return;
		}
		String[] formatArray = { "application/xml", "text/xml" };
		// The match is exact and case-sensitive: "text/xml" passes, "TEXT/XML" throws.
		if (!ArrayUtils.contains(formatArray, format)) {
			throw new OGCException(false,
					cswResource.getMessage(INVALID_PARAMETER_VALUE_KEY),
					INVALID_PARAMETER_VALUE_CODE, "OUTPUTFORMAT");
		}
	}

	private void checkSchemaLanguage(String format) throws OGCException {
		// Only these two spellings are accepted, compared exactly.
		String[] formatArray = { "XMLSCHEMA", "http://www.w3.org/XML/Schema" };
		if (!ArrayUtils.contains(formatArray, format)) {
			throw new OGCException(false,
					cswResource.getMessage(INVALID_PARAMETER_VALUE_KEY),
					INVALID_PARAMETER_VALUE_CODE, "SCHEMALANGUAGE");
		}
	}

	private String namespaceOf(String prefix) {
		if (prefix.equalsIgnoreCase("gmd")) {
			return GMD_TARGETNAMESPACE;
		} else if (prefix.equalsIgnoreCase("smmd")) {
			return SMMD_TARGETNAMESPACE;
		} else if (prefix.equalsIgnoreCase("csw")) {
			return RECORD_TARGETNAMESPACE;
		} else {
			return "";
		}
	}
}
