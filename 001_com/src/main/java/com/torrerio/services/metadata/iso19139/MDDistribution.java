package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The type holds a single child element, transferOptions, which is written only when it is not
 * null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "transferOptions" })
@XmlRootElement(name = "MD_Distribution")
public class MDDistribution
{
    // required is a schema marker only. A null value simply leaves the element out of the output.
    @XmlElement(required = true)
    protected TransferOptions transferOptions;

    /**
     * Get the value of transferOptions property.
     * 
     * @return possible object is {@link TransferOptions}
     * 
     */
    public TransferOptions getTransferOptions()
    {
        return transferOptions;
    }

    /**
     * Set the value of the transferOptions property.
     * 
     * @param value
     *            allowed object is {@link TransferOptions}
     * 
     */
    public void setTransferOptions(TransferOptions value)
    {
        transferOptions = value;
    }

}
