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
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DescribeRecordResponseType", propOrder = { "schemaComponent" })
public class DescribeRecordResponseType {
	@XmlElement(name = "SchemaComponent", namespace = "http://www.opengis.net/cat/csw/2.0.2", type = SchemaComponentType.class)
	protected List<Object> schemaComponent;

	public List<Object> getSchemaComponent() {
		if (schemaComponent == null) {
			schemaComponent = new ArrayList<Object>();
		}
		return schemaComponent;
	}
}
