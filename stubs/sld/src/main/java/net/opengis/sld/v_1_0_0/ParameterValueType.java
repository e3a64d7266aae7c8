/*
 * Stand-in for the SLD 1.0.0 JAXB bindings (net.opengis.sld.v_1_0_0) in the element-class form
 * the server was written against, which no registry serves (the served 2.6.1 bindings name and
 * type these classes otherwise). Written from the callers (ogc.SLDUtils100, wms.WMSLayerStyleHelper,
 * wms.WMSXMLEncoder111, rest.resources.impl.ManagementRestUtil): only the members they use, with
 * JAXB annotations so that SLD documents unmarshal into them for real.
 */
package net.opengis.sld.v_1_0_0;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/** Mixed text and ogc expressions (Literal, PropertyName ...), as in Size or CssParameter. */
@XmlType(name = "ParameterValueType")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(CssParameterElement.class)
public class ParameterValueType {
	@XmlMixed
	@XmlElementRef(name = "expression", namespace = "http://www.opengis.net/ogc", type = JAXBElement.class)
	protected List<Serializable> content;

	public List<Serializable> getContent() {
		if (content == null) {
			content = new ArrayList<Serializable>();
		}
		return content;
	}
}
