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

import net.opengis.filter.v_1_1_0.FilterType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryConstraintType", propOrder = { "filter", "cqlText" })
public class QueryConstraintType {
	@XmlElement(name = "Filter", namespace = "http://www.opengis.net/ogc")
	protected FilterType filter;

	@XmlElement(name = "CqlText", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String cqlText;

	@XmlAttribute(name = "version")
	protected String version;

	public void setCqlText(String cqlText) {
		this.cqlText = cqlText;
	}

	public String getCqlText() {
		return cqlText;
	}
}
