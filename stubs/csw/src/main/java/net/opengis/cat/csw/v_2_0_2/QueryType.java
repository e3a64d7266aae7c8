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

import net.opengis.filter.v_1_1_0.SortByType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryType", propOrder = { "elementSetName", "elementName", "constraint", "sortBy" })
public class QueryType extends AbstractQueryType {
	@XmlElement(name = "ElementSetName", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected ElementSetNameType elementSetName;

	@XmlElement(name = "ElementName", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected List<QName> elementName;

	@XmlElement(name = "Constraint", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected QueryConstraintType constraint;

	@XmlElement(name = "SortBy", namespace = "http://www.opengis.net/ogc")
	protected SortByType sortBy;

	@XmlAttribute(name = "typeNames")
	protected List<QName> typeNames;

	public ElementSetNameType getElementSetName() {
		return elementSetName;
	}

	public void setElementSetName(ElementSetNameType elementSetName) {
		this.elementSetName = elementSetName;
	}

	public List<QName> getElementName() {
		if (elementName == null) {
			elementName = new ArrayList<QName>();
		}
		return elementName;
	}

	public void setElementName(List<QName> elementName) {
		this.elementName = elementName;
	}

	public SortByType getSortBy() {
		return sortBy;
	}

	public void setSortBy(SortByType sortBy) {
		this.sortBy = sortBy;
	}

	public void setTypeNames(List<QName> typeNames) {
		this.typeNames = typeNames;
	}

	public void setConstraint(QueryConstraintType constraint) {
		this.constraint = constraint;
	}
}
