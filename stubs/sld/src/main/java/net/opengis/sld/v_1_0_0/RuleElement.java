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

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import net.opengis.filter.v_1_0_0.FilterType;

@XmlRootElement(name = "Rule")
@XmlType(propOrder = { "name", "filter", "symbolizer" })
@XmlAccessorType(XmlAccessType.FIELD)
public class RuleElement {
	// SLD's Title, Abstract, LegendGraphic, ElseFilter and scale denominators have no field here.
	@XmlElement(name = "Name")
	protected String name;
	@XmlElement(name = "Filter", namespace = "http://www.opengis.net/ogc")
	protected FilterType filter;
	@XmlElementRef(name = "Symbolizer", namespace = "http://www.opengis.net/sld", type = JAXBElement.class)
	protected List<JAXBElement<? extends SymbolizerType>> symbolizer;

	public String getName() {
		return name;
	}

	public FilterType getFilter() {
		return filter;
	}

	public List<JAXBElement<? extends SymbolizerType>> getSymbolizer() {
		if (symbolizer == null) {
			symbolizer = new ArrayList<JAXBElement<? extends SymbolizerType>>();
		}
		return symbolizer;
	}
}
