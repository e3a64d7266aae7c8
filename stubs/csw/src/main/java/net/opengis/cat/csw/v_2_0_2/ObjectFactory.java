/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
package net.opengis.cat.csw.v_2_0_2;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.namespace.QName;

@XmlRegistry
@XmlSeeAlso({ net.opengis.cat.csw.v_2_0_2.dc.elements.ObjectFactory.class, net.opengis.ows.v_1_0_0.ObjectFactory.class, net.opengis.filter.v_1_1_0.ObjectFactory.class })
public class ObjectFactory {

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "Capabilities")
	public JAXBElement<CapabilitiesType> createCapabilities(CapabilitiesType value) {
		return new JAXBElement<CapabilitiesType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "Capabilities"), CapabilitiesType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "GetCapabilities")
	public JAXBElement<GetCapabilitiesType> createGetCapabilities(GetCapabilitiesType value) {
		return new JAXBElement<GetCapabilitiesType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "GetCapabilities"), GetCapabilitiesType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "DescribeRecord")
	public JAXBElement<DescribeRecordType> createDescribeRecord(DescribeRecordType value) {
		return new JAXBElement<DescribeRecordType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "DescribeRecord"), DescribeRecordType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "DescribeRecordResponse")
	public JAXBElement<DescribeRecordResponseType> createDescribeRecordResponse(DescribeRecordResponseType value) {
		return new JAXBElement<DescribeRecordResponseType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "DescribeRecordResponse"), DescribeRecordResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "GetRecords")
	public JAXBElement<GetRecordsType> createGetRecords(GetRecordsType value) {
		return new JAXBElement<GetRecordsType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "GetRecords"), GetRecordsType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "GetRecordsResponse")
	public JAXBElement<GetRecordsResponseType> createGetRecordsResponse(GetRecordsResponseType value) {
		return new JAXBElement<GetRecordsResponseType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "GetRecordsResponse"), GetRecordsResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "GetRecordById")
	public JAXBElement<GetRecordByIdType> createGetRecordById(GetRecordByIdType value) {
		return new JAXBElement<GetRecordByIdType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "GetRecordById"), GetRecordByIdType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "GetRecordByIdResponse")
	public JAXBElement<GetRecordByIdResponseType> createGetRecordByIdResponse(GetRecordByIdResponseType value) {
		return new JAXBElement<GetRecordByIdResponseType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "GetRecordByIdResponse"), GetRecordByIdResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "GetDomain")
	public JAXBElement<GetDomainType> createGetDomain(GetDomainType value) {
		return new JAXBElement<GetDomainType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "GetDomain"), GetDomainType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "GetDomainResponse")
	public JAXBElement<GetDomainResponseType> createGetDomainResponse(GetDomainResponseType value) {
		return new JAXBElement<GetDomainResponseType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "GetDomainResponse"), GetDomainResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "Harvest")
	public JAXBElement<HarvestType> createHarvest(HarvestType value) {
		return new JAXBElement<HarvestType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "Harvest"), HarvestType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "HarvestResponse")
	public JAXBElement<HarvestResponseType> createHarvestResponse(HarvestResponseType value) {
		return new JAXBElement<HarvestResponseType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "HarvestResponse"), HarvestResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "TransactionResponse")
	public JAXBElement<TransactionResponseType> createTransactionResponse(TransactionResponseType value) {
		return new JAXBElement<TransactionResponseType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "TransactionResponse"), TransactionResponseType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "Acknowledgement")
	public JAXBElement<AcknowledgementType> createAcknowledgement(AcknowledgementType value) {
		return new JAXBElement<AcknowledgementType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "Acknowledgement"), AcknowledgementType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "AbstractQuery")
	public JAXBElement<AbstractQueryType> createAbstractQuery(AbstractQueryType value) {
		return new JAXBElement<AbstractQueryType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "AbstractQuery"), AbstractQueryType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "Query", substitutionHeadNamespace = "http://www.opengis.net/cat/csw/2.0.2", substitutionHeadName = "AbstractQuery")
	public JAXBElement<QueryType> createQuery(QueryType value) {
		return new JAXBElement<QueryType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "Query"), QueryType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "AbstractRecord")
	public JAXBElement<AbstractRecordType> createAbstractRecord(AbstractRecordType value) {
		return new JAXBElement<AbstractRecordType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "AbstractRecord"), AbstractRecordType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "Record", substitutionHeadNamespace = "http://www.opengis.net/cat/csw/2.0.2", substitutionHeadName = "AbstractRecord")
	public JAXBElement<RecordType> createRecord(RecordType value) {
		return new JAXBElement<RecordType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "Record"), RecordType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "BriefRecord", substitutionHeadNamespace = "http://www.opengis.net/cat/csw/2.0.2", substitutionHeadName = "AbstractRecord")
	public JAXBElement<BriefRecordType> createBriefRecord(BriefRecordType value) {
		return new JAXBElement<BriefRecordType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "BriefRecord"), BriefRecordType.class, null, value);
	}

	@XmlElementDecl(namespace = "http://www.opengis.net/cat/csw/2.0.2", name = "SummaryRecord", substitutionHeadNamespace = "http://www.opengis.net/cat/csw/2.0.2", substitutionHeadName = "AbstractRecord")
	public JAXBElement<SummaryRecordType> createSummaryRecord(SummaryRecordType value) {
		return new JAXBElement<SummaryRecordType>(new QName("http://www.opengis.net/cat/csw/2.0.2", "SummaryRecord"), SummaryRecordType.class, null, value);
	}
}
