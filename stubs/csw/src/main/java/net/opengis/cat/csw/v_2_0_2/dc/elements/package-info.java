/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
@XmlSchema(namespace = "http://purl.org/dc/elements/1.1/", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = {
		@XmlNs(prefix = "csw", namespaceURI = "http://www.opengis.net/cat/csw/2.0.2"),
		@XmlNs(prefix = "dc", namespaceURI = "http://purl.org/dc/elements/1.1/"),
		@XmlNs(prefix = "dct", namespaceURI = "http://purl.org/dc/terms/"),
		@XmlNs(prefix = "ows", namespaceURI = "http://www.opengis.net/ows"),
		@XmlNs(prefix = "ogc", namespaceURI = "http://www.opengis.net/ogc") })
package net.opengis.cat.csw.v_2_0_2.dc.elements;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
