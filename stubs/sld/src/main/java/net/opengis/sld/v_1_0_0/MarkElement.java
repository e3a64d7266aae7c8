/*
 * Stand-in for the SLD 1.0.0 JAXB bindings (net.opengis.sld.v_1_0_0) in the element-class form
 * the server was written against, which no registry serves (the served 2.6.1 bindings name and
 * type these classes otherwise). Written from the callers (ogc.SLDUtils100, wms.WMSLayerStyleHelper,
 * wms.WMSXMLEncoder111, rest.resources.impl.ManagementRestUtil): only the members they use, with
 * JAXB annotations so that SLD documents unmarshal into them for real.
 */
package net.opengis.sld.v_1_0_0;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "Mark")
@XmlType(name = "", propOrder = { "wellKnownName", "fill", "stroke" })
@XmlAccessorType(XmlAccessType.FIELD)
public class MarkElement {
	// WellKnownName and Stroke are read but have no getter here.
	@XmlElement(name = "WellKnownName")
	protected String wellKnownName;
	@XmlElement(name = "Fill")
	protected Fill fill;
	@XmlElement(name = "Stroke")
	protected Stroke stroke;

	public Fill getFill() {
		return fill;
	}
}
