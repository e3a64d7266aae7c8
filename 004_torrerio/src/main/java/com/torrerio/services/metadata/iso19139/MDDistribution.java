/*
 * Binds an MD_Distribution element through JAXB field access. Its single child, transferOptions,
 * is read or replaced through the accessor pair and is left out of the output while it is null.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"transferOptions"}
)
@XmlRootElement(
    name = "MD_Distribution"
)
public class MDDistribution {
    @XmlElement(
        required = true
    )
    protected TransferOptions transferOptions;

    public TransferOptions getTransferOptions() {
        return this.transferOptions;
    }

    public void setTransferOptions(TransferOptions value) {
        this.transferOptions = value;
    }
}
