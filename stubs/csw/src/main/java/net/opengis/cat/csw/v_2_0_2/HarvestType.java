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
@XmlType(name = "HarvestType", propOrder = { "source", "resourceType", "resourceFormat" })
public class HarvestType extends RequestBaseType {
	@XmlElement(name = "Source", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String source;

	@XmlElement(name = "ResourceType", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String resourceType;

	@XmlElement(name = "ResourceFormat", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected String resourceFormat;

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getResourceType() {
		return resourceType;
	}

	public void setResourceType(String resourceType) {
		this.resourceType = resourceType;
	}

	// No getter for resourceFormat here, unlike the generated class.
	public void setResourceFormat(String resourceFormat) {
		this.resourceFormat = resourceFormat;
	}
}
