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
@XmlType(name = "TransactionResponseType", propOrder = { "transactionSummary", "insertResult" })
public class TransactionResponseType {
	@XmlElement(name = "TransactionSummary", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected TransactionSummaryType transactionSummary;

	@XmlElement(name = "InsertResult", namespace = "http://www.opengis.net/cat/csw/2.0.2")
	protected List<InsertResultType> insertResult;

	@XmlAttribute(name = "version")
	protected String version;

	// Setters only; the generated class has getters and fills insertResult through its getter.
	public void setTransactionSummary(TransactionSummaryType transactionSummary) {
		this.transactionSummary = transactionSummary;
	}

	public void setInsertResult(List<InsertResultType> insertResult) {
		this.insertResult = insertResult;
	}
}
