/*
 * Declares the CSW catalogue operations a service implementation provides; each takes a request
 * object from the CSW 2.0.2 bindings and returns the matching response type. The @Protocol
 * annotation tags the interface with the name "CSW". Failures are reported as OGCException, which
 * getExceptionReport turns into an OWS ExceptionReport.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;
import com.torrerio.services.interfaces.Protocol;

import java.io.IOException;

import javax.xml.bind.JAXBException;

import net.opengis.cat.csw.v_2_0_2.CapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordResponseType;
import net.opengis.cat.csw.v_2_0_2.DescribeRecordType;
import net.opengis.cat.csw.v_2_0_2.GetCapabilitiesType;
import net.opengis.cat.csw.v_2_0_2.GetDomainResponseType;
import net.opengis.cat.csw.v_2_0_2.GetDomainType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordByIdType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsResponseType;
import net.opengis.cat.csw.v_2_0_2.GetRecordsType;
import net.opengis.cat.csw.v_2_0_2.HarvestResponseType;
import net.opengis.cat.csw.v_2_0_2.HarvestType;
import net.opengis.cat.csw.v_2_0_2.TransactionResponseType;
import net.opengis.ows.v_1_0_0.ExceptionReport;

import org.w3c.dom.Document;

@Protocol(names = {"CSW"})
public interface CSW {
	public abstract CapabilitiesType getCapabilities(GetCapabilitiesType getCapabilities) throws OGCException;

	public abstract DescribeRecordResponseType describeRecord(DescribeRecordType request) throws OGCException;

	public abstract GetRecordsResponseType getRecords(GetRecordsType request) throws OGCException;

	// Unlike the other operations, this one also takes an address string and throws JAXB and I/O
	// failures directly instead of wrapping them in OGCException.
	public abstract GetRecordByIdResponseType getRecordById(GetRecordByIdType getRecordById, String address) throws JAXBException, IOException;

	public abstract GetDomainResponseType getDomain(GetDomainType request) throws OGCException;

	public abstract HarvestResponseType harvest(HarvestType request) throws OGCException;

	// Receives the raw transaction as a DOM document plus a metadata type string, not as a bound
	// request object.
	public abstract TransactionResponseType transaction(Document xml, String metadataType) throws OGCException;

	public abstract String getVersion();

	public abstract ExceptionReport getExceptionReport(OGCException ogcException);
}
