package com.torrerio.services.metadata.iso19139;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access with a fixed propOrder means the output order is unitsOfDistribution, then
 * transferSize, then the onLine entries. Reordering the fields in the class does not change the
 * XML. Only a change to propOrder does.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "unitsOfDistribution", "transferSize", "onLine" })
@XmlRootElement(name = "MD_DigitalTransferOptions")
public class MDDigitalTransferOptions
{
    @XmlElement(required = true)
    protected UnitsOfDistribution unitsOfDistribution;
    @XmlElement(required = true)
    protected TransferSize transferSize;
    // This maps to zero or more onLine elements written one after another. Because there is no
    // setter, callers fill it through getOnLine().
    @XmlElement(required = true)
    protected List<OnLine> onLine;

    /**
     * Get the value of the unitsOfDistribution property.
     * 
     * @return possible object is {@link UnitsOfDistribution }
     * 
     */
    public UnitsOfDistribution getUnitsOfDistribution()
    {
        return unitsOfDistribution;
    }

    /**
     * Set the value of the unitsOfDistribution property.
     * 
     * @param value
     *            allowed object is {@link UnitsOfDistribution }
     * 
     */
    public void setUnitsOfDistribution(UnitsOfDistribution value)
    {
        unitsOfDistribution = value;
    }

    /**
     * Get the value of the transferSize property.
     * 
     * @return possible object is {@link TransferSize }
     * 
     */
    public TransferSize getTransferSize()
    {
        return transferSize;
    }

    /**
     * Set the value of the transferSize property.
     * 
     * @param value
     *            allowed object is {@link TransferSize }
     * 
     */
    public void setTransferSize(TransferSize value)
    {
        transferSize = value;
    }

    /**
     * Gets the value of the onLine property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the onLine property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getOnLine().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link OnLine }
     * 
     * @return
     *         The value of the onLine property.
     */
    public List<OnLine> getOnLine()
    {
        // The list is created lazily, so getOnLine never returns null. Adding to the returned list
        // changes this object directly.
        if (onLine == null)
        {
            onLine = new ArrayList<>();
        }
        return this.onLine;
    }

}
