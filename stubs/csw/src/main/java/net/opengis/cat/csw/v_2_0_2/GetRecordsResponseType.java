/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
package net.opengis.cat.csw.v_2_0_2;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetRecordsResponseType", propOrder = { "requestId", "searchStatus", "searchResults" })
public class GetRecordsResponseType {
	@XmlElement(name = "RequestId", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String requestId;

	@XmlElement(name = "SearchStatus", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected RequestStatusType searchStatus;

	@XmlElement(name = "SearchResults", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected SearchResultsType searchResults;

	@XmlAttribute(name = "version")
	protected String version;

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public void setSearchStatus(RequestStatusType searchStatus) {
		this.searchStatus = searchStatus;
	}

	public void setSearchResults(SearchResultsType searchResults) {
		this.searchResults = searchResults;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
