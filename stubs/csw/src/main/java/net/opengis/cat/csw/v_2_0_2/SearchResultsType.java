/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
package net.opengis.cat.csw.v_2_0_2;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SearchResultsType", propOrder = { "abstractRecord" })
public class SearchResultsType {
	@XmlElementRef(name = "AbstractRecord", namespace = "http://www.opengis.net/cat/csw/2.0.2", type = JAXBElement.class)
	protected List<JAXBElement<? extends AbstractRecordType>> abstractRecord;

	@XmlAttribute(name = "resultSetId")
	protected String resultSetId;

	@XmlAttribute(name = "elementSet")
	protected ElementSetType elementSet;

	@XmlAttribute(name = "recordSchema")
	protected String recordSchema;

	@XmlAttribute(name = "numberOfRecordsMatched")
	protected BigInteger numberOfRecordsMatched;

	@XmlAttribute(name = "numberOfRecordsReturned")
	protected BigInteger numberOfRecordsReturned;

	// nextRecord has no setter and the schema's expires attribute has no field here, unlike the
	// generated class.
	@XmlAttribute(name = "nextRecord")
	protected BigInteger nextRecord;

	public List<JAXBElement<? extends AbstractRecordType>> getAbstractRecord() {
		if (abstractRecord == null) {
			abstractRecord = new ArrayList<JAXBElement<? extends AbstractRecordType>>();
		}
		return abstractRecord;
	}

	public void setAbstractRecord(List<JAXBElement<? extends AbstractRecordType>> abstractRecord) {
		this.abstractRecord = abstractRecord;
	}

	public void setNumberOfRecordsMatched(BigInteger numberOfRecordsMatched) {
		this.numberOfRecordsMatched = numberOfRecordsMatched;
	}

	public void setNumberOfRecordsReturned(BigInteger numberOfRecordsReturned) {
		this.numberOfRecordsReturned = numberOfRecordsReturned;
	}
}
