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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GetRecordByIdType", propOrder = { "id", "elementSetName" })
public class GetRecordByIdType extends RequestBaseType {
	@XmlElement(name = "Id", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected List<String> id;

	@XmlElement(name = "ElementSetName", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected ElementSetNameType elementSetName;

	@XmlAttribute(name = "outputFormat")
	protected String outputFormat;

	@XmlAttribute(name = "outputSchema")
	protected String outputSchema;

	public List<String> getId() {
		if (id == null) {
			id = new ArrayList<String>();
		}
		return id;
	}

	public boolean isSetId() {
		return id != null && !id.isEmpty();
	}

	public void setId(List<String> id) {
		this.id = id;
	}

	public ElementSetNameType getElementSetName() {
		return elementSetName;
	}

	public void setElementSetName(ElementSetNameType elementSetName) {
		this.elementSetName = elementSetName;
	}

	public void setOutputSchema(String outputSchema) {
		this.outputSchema = outputSchema;
	}
}
