package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * 
 * 概要图信息。
 * 
 * <p>Java 类 MD_BrowseGraphic 的内容模型。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}fileName"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}fileDescription"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fileName",
    "fileDescription"
})
@XmlRootElement(name = "MD_BrowseGraphic")
public class MDBrowseGraphic {

    // The element name defaults to fileName. propOrder writes fileName before fileDescription,
    // matching the schema sequence, so the two must not be swapped.
    @XmlElement(required = true)
    protected FileName fileName;
    // Also required, but a null value is only omitted on output, not rejected, so the XML can
    // break the schema sequence.
    @XmlElement(required = true)
    protected FileDescription fileDescription;

    /**
     * 获取fileName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.FileName }
     *     
     */
    public FileName getFileName() {
        // Null when fileName was absent or never set.
        return fileName;
    }

    /**
     * 设置fileName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.FileName }
     *     
     */
    public void setFileName(FileName value) {
        this.fileName = value;
    }

    /**
     * 获取fileDescription属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.FileDescription }
     *     
     */
    public FileDescription getFileDescription() {
        // Null when fileDescription was absent or never set.
        return fileDescription;
    }

    /**
     * 设置fileDescription属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.FileDescription }
     *     
     */
    public void setFileDescription(FileDescription value) {
        this.fileDescription = value;
    }

}
