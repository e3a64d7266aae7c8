/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
package net.opengis.cat.csw.v_2_0_2.dc.elements;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.namespace.QName;

@XmlRegistry
@XmlSeeAlso({ SimpleLiteral.class })
public class ObjectFactory {

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "DC-element")
	public JAXBElement<SimpleLiteral> createDCElement(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "DC-element"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "identifier", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createIdentifier(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "identifier"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "title", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createTitle(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "title"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "type", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createType(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "type"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "subject", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createSubject(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "subject"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "format", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createFormat(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "format"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "date", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createDate(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "date"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/elements/1.1/", name = "relation", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createRelation(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/elements/1.1/", "relation"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/terms/", name = "abstract", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createAbstract(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/terms/", "abstract"), SimpleLiteral.class, null, value);
	}

	@XmlElementDecl(namespace = "http://purl.org/dc/terms/", name = "modified", substitutionHeadNamespace = "http://purl.org/dc/elements/1.1/", substitutionHeadName = "DC-element")
	public JAXBElement<SimpleLiteral> createModified(SimpleLiteral value) {
		return new JAXBElement<SimpleLiteral>(new QName("http://purl.org/dc/terms/", "modified"), SimpleLiteral.class, null, value);
	}
}
