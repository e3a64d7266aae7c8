package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Marshals as MD_BrowseGraphic. The propOrder fixes the child order as fileName before
 * fileDescription, and both are required by the schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fileName",
    "fileDescription"
})
@XmlRootElement(name = "MD_BrowseGraphic")
public class MDBrowseGraphic {
    // The element name defaults to the field name. A null field is omitted and no error is raised.
    @XmlElement(required = true)
    protected FileName fileName;
    // Renaming this field would change both the element name and the propOrder entry, and the two
    // must stay in step.
    @XmlElement(required = true)
    protected FileDescription fileDescription;

    /**
     * 获取fileName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link FileName }
     *     
     */
    public FileName getFileName() {
        return fileName;
    }

    /**
     * 设置fileName属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link FileName }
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
     *     {@link FileDescription }
     *     
     */
    public FileDescription getFileDescription() {
        return fileDescription;
    }

    /**
     * 设置fileDescription属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link FileDescription }
     *     
     */
    public void setFileDescription(FileDescription value) {
        this.fileDescription = value;
    }

}
