/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
package net.opengis.cat.csw.v_2_0_2;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/**
 * Unlike the CSW binding, there is no DistributedSearch or ResponseHandler field, so unmarshalling
 * drops those elements of a request.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetRecordsType", propOrder = { "abstractQuery" })
public class GetRecordsType extends RequestBaseType {
	@XmlElementRef(name = "AbstractQuery", namespace = "http://www.opengis.net/cat/csw/2.0.2", type = JAXBElement.class)
	protected JAXBElement<? extends AbstractQueryType> abstractQuery;

	@XmlAttribute(name = "requestId")
	protected String requestId;

	@XmlAttribute(name = "resultType")
	protected ResultType resultType;

	@XmlAttribute(name = "outputFormat")
	protected String outputFormat;

	@XmlAttribute(name = "outputSchema")
	protected String outputSchema;

	@XmlAttribute(name = "startPosition")
	protected BigInteger startPosition;

	@XmlAttribute(name = "maxRecords")
	protected BigInteger maxRecords;

	public JAXBElement<? extends AbstractQueryType> getAbstractQuery() {
		return abstractQuery;
	}

	public void setAbstractQuery(JAXBElement<? extends AbstractQueryType> abstractQuery) {
		this.abstractQuery = abstractQuery;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public ResultType getResultType() {
		return resultType == null ? ResultType.HITS : resultType;
	}

	public void setResultType(ResultType resultType) {
		this.resultType = resultType;
	}

	public BigInteger getStartPosition() {
		return startPosition == null ? BigInteger.ONE : startPosition;
	}

	public void setStartPosition(BigInteger startPosition) {
		this.startPosition = startPosition;
	}

	public BigInteger getMaxRecords() {
		return maxRecords == null ? BigInteger.TEN : maxRecords;
	}

	public void setMaxRecords(BigInteger maxRecords) {
		this.maxRecords = maxRecords;
	}
}
