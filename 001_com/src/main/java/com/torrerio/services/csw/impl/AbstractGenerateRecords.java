/*
 * Runs a CSW GetRecords request whose parameters, filter and echoed request object come from
 * subclasses. execute branches on the requested result type. VALIDATE is answered at once with an
 * acknowledgement that echoes the request and carries the current time. Any other type gets a
 * response with request id, version and a timestamped search status, and the search itself is
 * delegated to GetRecords built from the address set earlier. Both outcomes are wrapped in
 * GetRecordsResult.
 */
package com.torrerio.services.csw.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.csw.GenerateRecords;
import com.torrerio.services.csw.GetRecordsResult;
import com.torrerio.services.util.XMLTool;

import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.datatype.DatatypeFactory;

import net.opengis.cat.csw.v_2_0_2.AcknowledgementType;
import net.opengis.cat.csw.v_2_0_2.EchoedRequestType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsType;
import net.opengis.cat.csw.v_2_0_2.RequestStatusType;
import net.opengis.cat.csw.v_2_0_2.ResultType;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 *  CSW GetRecords的服务实现。
 * 
 */
public abstract class AbstractGenerateRecords implements GenerateRecords {

	/**
	 * {@link net.opengis.cat.csw.v_2_0_2.GetRecordsType}的默认最大记录数
	 */
	protected static final int DEFAULT_MAX_RECORDS = 10;
	/**
	 * This is passed to GetRecords on each non-VALIDATE execute and stays null until setAddress is
	 * called.
	 */
	private String address;

	@Override
	public void setAddress(String adderss) {
		address = adderss;
	}

	@Override
	public GetRecordsResult execute() throws OGCException {
		GetRecordsType parameter = getParameter();
		GetRecordsResponseType result = new GetRecordsResponseType();
		try {
			// Validation requests stop here, so neither GetRecords nor getFilterExpression is
			// called for them.
			if (ResultType.VALIDATE.equals(parameter.getResultType())) {
				AcknowledgementType acknowledgement = new AcknowledgementType();
				EchoedRequestType echoedRequest = new EchoedRequestType();
				echoedRequest.setAny(getEchoedRequestObject());
				acknowledgement.setEchoedRequest(echoedRequest);
				DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
				acknowledgement.setTimeStamp(dataTypeFactory.newXMLGregorianCalendar(new GregorianCalendar()));
				return new GetRecordsResult(acknowledgement);
			} else {
				result.setRequestId(parameter.getRequestId());
				result.setVersion("2.0.2");
				RequestStatusType searchStatus = new RequestStatusType();
				DatatypeFactory dataTypeFactory = DatatypeFactory.newInstance();
				GregorianCalendar calendar = new GregorianCalendar();
				calendar.setTime(new Date());
				searchStatus.setTimestamp(dataTypeFactory.newXMLGregorianCalendar(calendar));
				result.setSearchStatus(searchStatus);
				GetRecords records = new GetRecords(address);
				result.setSearchResults(records.execute(parameter, getFilterExpression()));
			}
		} catch (Exception e) {
			throw new OGCException(e);
		}
		return new GetRecordsResult(result);
	}

	protected abstract GetRecordsType getParameter();

	protected abstract String getFilterExpression();

	protected abstract Object getEchoedRequestObject();

	/**
	 * Tries the names in order and returns the first non-blank value. If none is found, the value
	 * for the last name is returned as-is, and null is returned for no names. For example,
	 * ("typeNames", "typeName") on a node with only typeName="csw:Record" gives "csw:Record".
	 */
	protected String getXMLNodeAttribute(Node node, String... attributeNames) {
		String result = null;
		if (ArrayUtils.isEmpty(attributeNames)) {
			return result;
		}

		for (String attrName : attributeNames) {
			result = XMLTool.getAttribute(node, attrName);
			if (StringUtils.isNotBlank(result)) {
				break;
			}
		}

		return result;
	}
}
