/*
 * Stand-in for the SLD 1.0.0 JAXB bindings (net.opengis.sld.v_1_0_0) in the element-class form
 * the server was written against, which no registry serves (the served 2.6.1 bindings name and
 * type these classes otherwise). Written from the callers (ogc.SLDUtils100, wms.WMSLayerStyleHelper,
 * wms.WMSXMLEncoder111, rest.resources.impl.ManagementRestUtil): only the members they use, with
 * JAXB annotations so that SLD documents unmarshal into them for real.
 */
package net.opengis.sld.v_1_0_0;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.namespace.QName;

/**
 * Unlike the full factory, this one has no create methods for Fill, Stroke, ParameterValueType or
 * the symbolizer classes.
 */
@XmlRegistry
@XmlSeeAlso(net.opengis.filter.v_1_0_0.ObjectFactory.class)
public class ObjectFactory {
	static final String NAMESPACE = "http://www.opengis.net/sld";

	public StyledLayerDescriptorElement createStyledLayerDescriptorElement() {
		return new StyledLayerDescriptorElement();
	}

	public NamedLayerElement createNamedLayerElement() {
		return new NamedLayerElement();
	}

	public UserLayerElement createUserLayerElement() {
		return new UserLayerElement();
	}

	public NamedStyleElement createNamedStyleElement() {
		return new NamedStyleElement();
	}

	public UserStyleElement createUserStyleElement() {
		return new UserStyleElement();
	}

	public FeatureTypeStyleElement createFeatureTypeStyleElement() {
		return new FeatureTypeStyleElement();
	}

	public RuleElement createRuleElement() {
		return new RuleElement();
	}

	public GraphicElement createGraphicElement() {
		return new GraphicElement();
	}

	public MarkElement createMarkElement() {
		return new MarkElement();
	}

	public CssParameterElement createCssParameterElement() {
		return new CssParameterElement();
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "Symbolizer")
	public JAXBElement<SymbolizerType> createSymbolizer(SymbolizerType value) {
		return new JAXBElement<SymbolizerType>(new QName(NAMESPACE, "Symbolizer"), SymbolizerType.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "PointSymbolizer", substitutionHeadNamespace = NAMESPACE, substitutionHeadName = "Symbolizer")
	public JAXBElement<PointSymbolizer> createPointSymbolizer(PointSymbolizer value) {
		return new JAXBElement<PointSymbolizer>(new QName(NAMESPACE, "PointSymbolizer"), PointSymbolizer.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "LineSymbolizer", substitutionHeadNamespace = NAMESPACE, substitutionHeadName = "Symbolizer")
	public JAXBElement<LineSymbolizer> createLineSymbolizer(LineSymbolizer value) {
		return new JAXBElement<LineSymbolizer>(new QName(NAMESPACE, "LineSymbolizer"), LineSymbolizer.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "PolygonSymbolizer", substitutionHeadNamespace = NAMESPACE, substitutionHeadName = "Symbolizer")
	public JAXBElement<PolygonSymbolizer> createPolygonSymbolizer(PolygonSymbolizer value) {
		return new JAXBElement<PolygonSymbolizer>(new QName(NAMESPACE, "PolygonSymbolizer"), PolygonSymbolizer.class, null, value);
	}

	@XmlElementDecl(namespace = NAMESPACE, name = "TextSymbolizer", substitutionHeadNamespace = NAMESPACE, substitutionHeadName = "Symbolizer")
	public JAXBElement<TextSymbolizer> createTextSymbolizer(TextSymbolizer value) {
		return new JAXBElement<TextSymbolizer>(new QName(NAMESPACE, "TextSymbolizer"), TextSymbolizer.class, null, value);
	}
}
