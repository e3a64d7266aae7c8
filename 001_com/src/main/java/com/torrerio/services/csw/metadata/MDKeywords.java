package com.torrerio.services.csw.metadata;

import com.torrerio.services.metadata.iso19139.Keyword;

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
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}keyword" maxOccurs="unbounded"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}type"/>
 *         &lt;element ref="{http://www.isotc211.org/2005/gmd}thesaurusName"/>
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
    "keyword",
    "type",
    "thesaurusName"
})
@XmlRootElement(name = "MD_Keywords")
public class MDKeywords {

    // Lazily created list for the unbounded keyword element; keywords are written in list order,
    // before type and thesaurusName as propOrder fixes.
    @XmlElement(required = true)
    protected List<Keyword> keyword;
    // Not marked required, unlike keyword, so type and thesaurusName may be absent and are then
    // simply omitted on output.
    protected Type type;
    protected ThesaurusName thesaurusName;

    /**
     * Gets the value of the keyword property.
     * 
     * <p>这个访问器方法返回对此类内活动对象的引用, 而不是一个快照.
     * 对此返回值中的更改将完成在 JAXB 对象中对此属性的更改.
     * 
     * 出于这个原因,没有 set 方法.
     * 例如，要将更改添加到此列表中,请使用以下语句.
     * <pre>
     * getKeyword().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * 对于此属性, 对象 {@link Keyword }
     * 类型的列表是允许的
     * 
     * 
     */
    public List<Keyword> getKeyword() {
        // Lazy creation keeps getKeyword from returning null, so callers can add to it straight
        // away.
        if (keyword == null) {
            keyword = new ArrayList<Keyword>();
        }
        // The live list is returned; edits go straight into this object with no copy.
        return this.keyword;
    }

    /**
     * 获取type属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Type }
     *     
     */
    public Type getType() {
        return type;
    }

    /**
     * 设置type属性的值。
     * 
     * @param type
     *     allowed object is
     *     {@link Type }
     *     
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * 获取thesaurusName属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ThesaurusName }
     *     
     */
    public ThesaurusName getThesaurusName() {
        return thesaurusName;
    }

    /**
     * 设置thesaurusName属性的值。
     * 
     * @param thesaurusName
     *     allowed object is
     *     {@link ThesaurusName }
     *     
     */
    public void setThesaurusName(ThesaurusName thesaurusName) {
        this.thesaurusName = thesaurusName;
    }

}
