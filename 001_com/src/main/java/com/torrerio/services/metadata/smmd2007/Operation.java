/*
 * Pairs opName with a dcp string for JAXB binding to an operation element, which SerIdent holds as
 * its operation child.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "opName", "dcp" })
@XmlRootElement(name = "operation")
public class Operation implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(required = true)
	protected String opName;
	// The explicit name makes the XML element DCP while the field stays dcp; propOrder refers to
	// the field name, so the two must be changed together.
	@XmlElement(name = "DCP", required = true)
	protected String dcp;

	public String getOpName() {
		return opName;
	}

	public void setOpName(String value) {
		this.opName = value;
	}

	public String getDCP() {
		return dcp;
	}

	public void setDCP(String value) {
		this.dcp = value;
	}

}
