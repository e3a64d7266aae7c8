/*
 * Binds an MD_DigitalTransferOptions element through JAXB field access. It writes
 * unitsOfDistribution, then transferSize, then any number of onLine children, in the order fixed
 * by propOrder.
 */
package com.torrerio.services.metadata.iso19139;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "",
    propOrder = {"unitsOfDistribution", "transferSize", "onLine"}
)
@XmlRootElement(
    name = "MD_DigitalTransferOptions"
)
public class MDDigitalTransferOptions {
    @XmlElement(
        required = true
    )
    protected UnitsOfDistribution unitsOfDistribution;
    @XmlElement(
        required = true
    )
    protected TransferSize transferSize;
    @XmlElement(
        required = true
    )
    protected List<OnLine> onLine;

    public UnitsOfDistribution getUnitsOfDistribution() {
        return this.unitsOfDistribution;
    }

    public void setUnitsOfDistribution(UnitsOfDistribution value) {
        this.unitsOfDistribution = value;
    }

    public TransferSize getTransferSize() {
        return this.transferSize;
    }

    public void setTransferSize(TransferSize value) {
        this.transferSize = value;
    }

    // Builds the list on first use and returns the live instance. Each entry added to it is
    // marshalled as a separate onLine element, and there is no setter to replace the whole list.
    public List<OnLine> getOnLine() {
        if (this.onLine == null) {
            this.onLine = new ArrayList();
        }

        return this.onLine;
    }
}
