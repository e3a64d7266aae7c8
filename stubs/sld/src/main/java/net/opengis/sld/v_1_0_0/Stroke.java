/*
 * Stand-in for the SLD 1.0.0 JAXB bindings (net.opengis.sld.v_1_0_0) in the element-class form
 * the server was written against, which no registry serves (the served 2.6.1 bindings name and
 * type these classes otherwise). Written from the callers (ogc.SLDUtils100, wms.WMSLayerStyleHelper,
 * wms.WMSXMLEncoder111, rest.resources.impl.ManagementRestUtil): only the members they use, with
 * JAXB annotations so that SLD documents unmarshal into them for real.
 */
package net.opengis.sld.v_1_0_0;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Stroke")
@XmlAccessorType(XmlAccessType.FIELD)
public class Stroke {
	/**
	 * SLD's GraphicFill and GraphicStroke have no field here.
	 */
	@XmlElement(name = "CssParameter")
	protected List<CssParameterElement> cssParameter;

	public List<CssParameterElement> getCssParameter() {
		if (cssParameter == null) {
			cssParameter = new ArrayList<CssParameterElement>();
		}
		return cssParameter;
	}
}
