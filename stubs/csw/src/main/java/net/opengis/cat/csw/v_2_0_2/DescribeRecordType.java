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

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescribeRecordType", propOrder = { "typeName" })
public class DescribeRecordType extends RequestBaseType {
	@XmlElement(name = "TypeName", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected List<QName> typeName;

	@XmlAttribute(name = "outputFormat")
	protected String outputFormat;

	@XmlAttribute(name = "schemaLanguage")
	protected String schemaLanguage;

	public List<QName> getTypeName() {
		if (typeName == null) {
			typeName = new ArrayList<QName>();
		}
		return typeName;
	}

	public void setTypeName(List<QName> typeName) {
		this.typeName = typeName;
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	public void setSchemaLanguage(String schemaLanguage) {
		this.schemaLanguage = schemaLanguage;
	}
}
