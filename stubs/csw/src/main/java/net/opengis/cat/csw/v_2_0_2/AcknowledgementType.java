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
import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AcknowledgementType", propOrder = { "echoedRequest", "requestId" })
public class AcknowledgementType {
	@XmlElement(name = "EchoedRequest", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected EchoedRequestType echoedRequest;

	@XmlElement(name = "RequestId", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String requestId;

	@XmlAttribute(name = "timeStamp")
	protected XMLGregorianCalendar timeStamp;

	public void setEchoedRequest(EchoedRequestType echoedRequest) {
		this.echoedRequest = echoedRequest;
	}

	public void setTimeStamp(XMLGregorianCalendar timeStamp) {
		this.timeStamp = timeStamp;
	}
}
