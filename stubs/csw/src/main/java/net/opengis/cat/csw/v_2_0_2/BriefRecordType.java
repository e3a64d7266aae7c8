/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
package net.opengis.cat.csw.v_2_0_2;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import net.opengis.cat.csw.v_2_0_2.dc.elements.SimpleLiteral;
import net.opengis.ows.v_1_0_0.BoundingBoxType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BriefRecordType", propOrder = { "identifier", "title", "type", "boundingBox" })
public class BriefRecordType extends AbstractRecordType {
	@XmlElementRef(name = "identifier", namespace = "http://purl.org/dc/elements/1.1/", type = JAXBElement.class)
	protected List<JAXBElement<SimpleLiteral>> identifier;

	@XmlElementRef(name = "title", namespace = "http://purl.org/dc/elements/1.1/", type = JAXBElement.class)
	protected List<JAXBElement<SimpleLiteral>> title;

	@XmlElement(name = "type", namespace = "http://purl.org/dc/elements/1.1/")
	protected SimpleLiteral type;

	@XmlElementRef(name = "BoundingBox", namespace = "http://www.opengis.net/ows", type = JAXBElement.class)
	protected List<JAXBElement<BoundingBoxType>> boundingBox;

	public void setIdentifier(List<JAXBElement<SimpleLiteral>> identifier) {
		this.identifier = identifier;
	}

	public void setTitle(List<JAXBElement<SimpleLiteral>> title) {
		this.title = title;
	}

	public void setType(SimpleLiteral type) {
		this.type = type;
	}

	public void setBoundingBox(List<JAXBElement<BoundingBoxType>> boundingBox) {
		this.boundingBox = boundingBox;
	}
}
