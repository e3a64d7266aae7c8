package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Abstract;
import com.torrerio.services.metadata.iso19139.Purpose;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>anonymous complex type的 Java 类。
 * 
 * <p>以下模式片段指定包含在此类中的预期内容。
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}citation"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}abstract"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}purpose"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}status"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}resourceMaintenance"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}descriptiveKeywords" maxOccurs="unbounded"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}extent"/>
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
    "citation",
    "abstractInfo",
    "purpose",
    "status",
    "resourceMaintenance",
    "descriptiveKeywords",
    "extent"
})
@XmlRootElement(name = "MD_DataIdentification")
public class MDDataIdentification {

    // All fields are marked required, but none of this is checked when objects are built in code;
    // marshalling simply omits null fields.
    @XmlElement(required = true)
    protected Citation citation;
    // The XML name is abstract, a Java keyword, so the field is called abstractInfo and the
    // explicit name restores the element name. Removing it would emit abstractInfo.
    @XmlElement(name = "abstract",required = true)
    protected Abstract abstractInfo;
    @XmlElement(required = true)
    protected Purpose purpose;
    @XmlElement(required = true)
    protected Status status;
    @XmlElement(required = true)
    protected ResourceMaintenance resourceMaintenance;
    // Bound as a list because the schema allows unbounded repeats; each entry is written as its
    // own descriptiveKeywords element, in list order.
    @XmlElement(required = true)
    protected List<DescriptiveKeywords> descriptiveKeywords;
    @XmlElement(required = true)
    protected Extent extent;

    /**
     * 获取citation属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Citation }
     *     
     */
    public Citation getCitation() {
        return citation;
    }

    /**
     * 设置citation属性的值。
     * 
     * @param citation
     *     allowed object is
     *     {@link Citation }
     *     
     */
    public void setCitation(Citation citation) {
        this.citation = citation;
    }

    /**
     * 获取abstractInfo属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Abstract }
     *     
     */
    public Abstract getAbstract() {
        // Accessor names use Abstract, not abstractInfo; with field access this does not affect
        // XML mapping.
        return abstractInfo;
    }

    /**
     * 设置abstractInfo属性的值。
     * 
     * @param abstractInfo
     *     allowed object is
     *     {@link Abstract }
     *     
     */
    public void setAbstract(Abstract abstractInfo) {
        this.abstractInfo = abstractInfo;
    }

    /**
     * 获取purpose属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Purpose }
     *     
     */
    public Purpose getPurpose() {
        return purpose;
    }

    /**
     * 设置purpose属性的值。
     * 
     * @param purpose
     *     allowed object is
     *     {@link Purpose }
     *     
     */
    public void setPurpose(Purpose purpose) {
        this.purpose = purpose;
    }

    /**
     * 获取status属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Status }
     *     
     */
    public Status getStatus() {
        return status;
    }

    /**
     * 设置status属性的值。
     * 
     * @param status
     *     allowed object is
     *     {@link Status }
     *     
     */
    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * 获取resourceMaintenance属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ResourceMaintenance }
     *     
     */
    public ResourceMaintenance getResourceMaintenance() {
        return resourceMaintenance;
    }

    /**
     * 设置resourceMaintenance属性的值。
     * 
     * @param resourceMaintenance
     *     allowed object is
     *     {@link ResourceMaintenance }
     *     
     */
    public void setResourceMaintenance(ResourceMaintenance resourceMaintenance) {
        this.resourceMaintenance = resourceMaintenance;
    }

    /**
     * Gets the value of the descriptiveKeywords property.
     * 
     * <p>这个访问器方法返回对此类内活动对象的引用, 而不是一个快照.
     * 对此返回值中的更改将完成在 JAXB 对象中对此属性的更改.
     * 
     * 出于这个原因,没有 set 方法.
     * 例如，要将更改添加到此列表中,请使用以下语句.
     * <pre>
     * getDescriptiveKeywords().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * 对于此属性, 对象 {@link DescriptiveKeywords }
     * 类型的列表是允许的
     * 
     * 
     */
    public List<DescriptiveKeywords> getDescriptiveKeywords() {
        // Created lazily so callers never see null and can add entries directly; an empty list
        // marshals to no elements.
        if (descriptiveKeywords == null) {
            descriptiveKeywords = new ArrayList<DescriptiveKeywords>();
        }
        // Returns the live list, so changes made by the caller change this object.
        return this.descriptiveKeywords;
    }

    /**
     * 获取extent属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Extent }
     *     
     */
    public Extent getExtent() {
        return extent;
    }

    /**
     * 设置extent属性的值。
     * 
     * @param extent
     *     allowed object is
     *     {@link Extent }
     *     
     */
    public void setExtent(Extent extent) {
        this.extent = extent;
    }

}
