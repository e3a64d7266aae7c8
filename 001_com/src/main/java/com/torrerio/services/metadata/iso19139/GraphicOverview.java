/*
 * Binds a graphicOverview element to one MD_BrowseGraphic child, through which the preview
 * graphic's file name and file description are reached.
 */
package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdBrowseGraphic"
})
@XmlRootElement(name = "graphicOverview")
public class GraphicOverview {

    // The required flag is for schema purposes only: the setter accepts null, and a null field is
    // left out of the output when marshalling rather than written as an empty element.
    @XmlElement(name = "MD_BrowseGraphic", required = true)
    protected MDBrowseGraphic mdBrowseGraphic;

    /**
     * 获取mdBrowseGraphic属性的值。
     * 
     * @return
     *     possible object is
     *     {@link MDBrowseGraphic }
     *     
     */
    public MDBrowseGraphic getMDBrowseGraphic() {
        return mdBrowseGraphic;
    }

    /**
     * 设置mdBrowseGraphic属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link MDBrowseGraphic }
     *     
     */
    public void setMDBrowseGraphic(MDBrowseGraphic value) {
        this.mdBrowseGraphic = value;
    }

}
