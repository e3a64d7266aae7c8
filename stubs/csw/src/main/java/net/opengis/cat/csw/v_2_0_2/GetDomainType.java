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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetDomainType", propOrder = { "propertyName", "parameterName" })
public class GetDomainType extends RequestBaseType {
	@XmlElement(name = "PropertyName", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String propertyName;

	@XmlElement(name = "ParameterName", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String parameterName;

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}
}
