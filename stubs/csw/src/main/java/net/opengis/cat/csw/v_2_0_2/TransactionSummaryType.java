/*
 * Stand-in for the CSW 2.0.2 JAXB bindings (net.opengis.cat.csw.v_2_0_2 and its
 * dc.elements.SimpleLiteral), which no registry serves under this package. Written from the
 * server's callers (services.csw.*, services.JAXBTools, services.utils.CSWTool): only the members
 * they use, with the JAXB annotations of the CSW 2.0.2 schema so that the server's own CSW
 * documents marshal and unmarshal for real.
 */
package net.opengis.cat.csw.v_2_0_2;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransactionSummaryType", propOrder = { "totalInserted", "totalUpdated", "totalDeleted" })
public class TransactionSummaryType {
	@XmlElement(name = "totalInserted", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected BigInteger totalInserted;

	@XmlElement(name = "totalUpdated", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected BigInteger totalUpdated;

	@XmlElement(name = "totalDeleted", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected BigInteger totalDeleted;

	@XmlAttribute(name = "requestId")
	protected String requestId;

	// Setters only, and requestId has no accessor, unlike the generated class.
	public void setTotalInserted(BigInteger totalInserted) {
		this.totalInserted = totalInserted;
	}

	public void setTotalUpdated(BigInteger totalUpdated) {
		this.totalUpdated = totalUpdated;
	}

	public void setTotalDeleted(BigInteger totalDeleted) {
		this.totalDeleted = totalDeleted;
	}
}
