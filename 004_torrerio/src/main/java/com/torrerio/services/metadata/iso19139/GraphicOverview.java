package com.torrerio.services.metadata.iso19139;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java 类 GraphicOverview 的内容模型。
 *
 * <p>以下模式片段指定包含在此类中的预期内容。
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}MD_BrowseGraphic"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdBrowseGraphic"
})
@XmlRootElement(name = "graphicOverview")
public class GraphicOverview {

    // The field binds MD_BrowseGraphic in the default namespace, matching MDBrowseGraphic's root
    // name. A null value is omitted, so graphicOverview is written with no content.
    @XmlElement(name = "MD_BrowseGraphic", required = true)
    protected MDBrowseGraphic mdBrowseGraphic;

    /**
     * 获取mdBrowseGraphic属性的值。
     * 
     * @return
     *     possible object is
     *     {@link com.torrerio.services.metadata.iso19139.MDBrowseGraphic }
     *     
     */
    public MDBrowseGraphic getMDBrowseGraphic() {
        // Null when the browse graphic was absent or never set.
        return mdBrowseGraphic;
    }

    /**
     * 设置mdBrowseGraphic属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link com.torrerio.services.metadata.iso19139.MDBrowseGraphic }
     *     
     */
    public void setMDBrowseGraphic(MDBrowseGraphic value) {
        this.mdBrowseGraphic = value;
    }

}
