/*
 * Implements the catalogue service operations by passing each request to a helper object built
 * once in the constructor. The capabilities generator given to the constructor is shared with the
 * record-by-id, domain and harvest helpers, while the describe-record and transaction helpers are
 * built without it. GetRecords is always refused, and an OGCException can be turned into an OWS
 * exception report.
 */
package com.torrerio.services.csw;

import com.torrerio.services.OGCException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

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
import net.opengis.ows.v_1_0_0.ExceptionType;

import org.w3c.dom.Document;

public class DefaultCSW implements CSW, Serializable {

	private static final long serialVersionUID = -1177974848328990045L;

	public GenerateCapabilities generateCapabilities;

	private GenerateDescribeRecord generateDescribeRecord;

	private GenerateRecordById generateRecordById;

	private GenerateDomain generateDomain;

	private GenerateHarvest generateHarvest;
	
	private Transaction transaction;


	/**
	 * The constructor declares OGCException, which it can only pass on from the helper
	 * constructors it calls.
	 */
	public DefaultCSW(GenerateCapabilities generateCapabilities) throws OGCException {
		this.generateCapabilities = generateCapabilities;
		this.generateDescribeRecord = new GenerateDescribeRecord();
		this.generateRecordById = new GenerateRecordById(generateCapabilities);
		this.generateDomain = new GenerateDomain(generateCapabilities);
		this.generateHarvest = new GenerateHarvest(generateCapabilities);
		this.transaction = new Transaction();
	}

	@Override
    public String getVersion() {
		// Matches the v_2_0_2 binding types used by every operation here.
		return "2.0.2";
	}

	@Override
    public CapabilitiesType getCapabilities(GetCapabilitiesType getCapabilities) throws OGCException {
		return this.generateCapabilities.execute(getCapabilities);
	}

	@Override
    public ExceptionReport getExceptionReport(OGCException ogcException) {
		// Builds a report with exactly one ExceptionType, taking the exception's code and locator,
		// and its message as the only text entry.
		ExceptionReport report = new ExceptionReport();
		List<ExceptionType> reports = new ArrayList<ExceptionType>();
		ExceptionType type = new ExceptionType();
		type.setExceptionCode(ogcException.getCode());
		type.setLocator(ogcException.getLocator());
		List<String> list = new ArrayList<String>();
		list.add(ogcException.getMessage());
		type.setExceptionText(list);
		reports.add(type);
		report.setException(reports);
		// The report's version 1.2.0 is separate from the 2.0.2 returned by getVersion.
		report.setVersion("1.2.0");
		return report;
	}

	@Override
	public DescribeRecordResponseType describeRecord(DescribeRecordType request) throws OGCException {
		return this.generateDescribeRecord.execute(request);
	}

	@Override
	public GetRecordsResponseType getRecords(GetRecordsType request) throws OGCException {
		// Every GetRecords request fails here, so callers always get this OGCException.
		throw new OGCException("Not supported!");
	}

	@Override
    public GetRecordByIdResponseType getRecordById(GetRecordByIdType getRecordById, String address)
			throws JAXBException, IOException {
		// Unlike the other operations, this one throws JAXB and I/O errors rather than
		// OGCException, and it also passes the address argument to its helper.
		return this.generateRecordById.execute(getRecordById, address);
	}

	@Override
	public GetDomainResponseType getDomain(GetDomainType request) throws OGCException {
		return this.generateDomain.execute(request);
	}

	@Override
	public HarvestResponseType harvest(HarvestType request) throws OGCException {
		return this.generateHarvest.execute(request);
	}
	
	@Override
	public TransactionResponseType transaction(Document xml, String metadataType) throws OGCException {
		// The parsed document and the metadata type go to the helper unchanged.
		return this.transaction.execute( xml, metadataType );
	}	

}
