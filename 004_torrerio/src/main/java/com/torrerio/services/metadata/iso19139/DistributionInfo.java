package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The gmd:distributionInfo element holding an MD_Distribution.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdDistribution"
})
@XmlRootElement(name = "distributionInfo")
public class DistributionInfo {

    // No namespace is given here, so the MD_Distribution child follows the package default rather
    // than gco.
    @XmlElement(name = "MD_Distribution", required = true)
    protected MDDistribution mdDistribution;

    public MDDistribution getMDDistribution() {
        return mdDistribution;
    }

    public void setMDDistribution(MDDistribution value) {
        this.mdDistribution = value;
    }
}
