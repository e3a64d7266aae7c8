/*
 * Root of the bound document: a Metadata element with thirteen child elements in a fixed order and
 * a createdBy attribute. Six children are strings, and seven are nested objects: mdContact and the
 * six sections from dataIdInfo to distInfo. Unmarshalling a Metadata document builds this object
 * and the whole tree under it, and marshalling walks the same fields in propOrder. The accessors
 * only read or replace field references, with no copying or validation.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 对chinaMeta的扩展
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "mdFileID",
    "mdLang",
    "mdChar",
    "mdContact",
    "mdDateSt",
    "mdStanName",
    "mdStanVer",
    "dataIdInfo",
    "dqInfo",
    "spatRepInfo",
    "refSysInfo",
    "contInfo",
    "distInfo"
})
@XmlRootElement(name = "Metadata")
public class Metadata implements Serializable {

    // Java serialization writes the whole nested tree, so the class of every non-null nested
    // section must implement Serializable as well, and this id must stay 1L for previously stored
    // data to load.
    private static final long serialVersionUID = 1L;

    // Every element here has required = true, which marks it mandatory in a generated schema; JAXB
    // still omits a null field when marshalling rather than failing.
    @XmlElement(required = true)
    protected String mdFileID;
    @XmlElement(required = true)
    protected String mdLang;
    @XmlElement(required = true)
    protected String mdChar;
    @XmlElement(required = true)
    protected MdContact mdContact;
    // mdDateSt is a plain string, so no date format is parsed or checked during binding; whatever
    // text the XML holds is returned unchanged.
    @XmlElement(required = true)
    protected String mdDateSt;
    @XmlElement(required = true)
    protected String mdStanName;
    @XmlElement(required = true)
    protected String mdStanVer;
    // The six section fields from here to distInfo come after the header strings in propOrder, and
    // reordering entries in propOrder reorders the XML output.
    @XmlElement(required = true)
    protected DataIdInfo dataIdInfo;
    @XmlElement(required = true)
    protected DqInfo dqInfo;
    @XmlElement(required = true)
    protected SpatRepInfo spatRepInfo;
    @XmlElement(required = true)
    protected RefSysInfo refSysInfo;
    @XmlElement(required = true)
    protected ContInfo contInfo;
    @XmlElement(required = true)
    protected DistInfo distInfo;
    // This is an XML attribute, not a child element, so it is kept out of propOrder, which orders
    // child elements only; it is written on the Metadata start tag.
    @XmlAttribute(required = true)
    protected String createdBy;

    /**
     * 获取mdFileID属性的值。
     *
     */
    public String getMdFileID() {
        // Returns the field as stored; it is null until it is set or until a document containing
        // mdFileID has been unmarshalled.
        return mdFileID;
    }

    /**
     * 设置mdFileID属性的值。
     *
     */
    public void setMdFileID(String value) {
        this.mdFileID = value;
    }

    /**
     * 获取mdLang属性的值。
     *
     */
    public String getMdLang() {
        return mdLang;
    }

    /**
     * 设置mdLang属性的值。
     *
     */
    public void setMdLang(String value) {
        this.mdLang = value;
    }

    /**
     * 获取mdChar属性的值。
     *
     */
    public String getMdChar() {
        return mdChar;
    }

    /**
     * 设置mdChar属性的值。
     *
     */
    public void setMdChar(String value) {
        this.mdChar = value;
    }

    /**
     * 获取mdContact属性的值。
     *
     */
    public MdContact getMdContact() {
        return mdContact;
    }

    /**
     * 设置mdContact属性的值。
     *
     */
    public void setMdContact(MdContact value) {
        // Replaces the reference outright and leaves the previous MdContact object untouched.
        this.mdContact = value;
    }

    /**
     * 获取mdDateSt属性的值。
     *
     */
    public String getMdDateSt() {
        return mdDateSt;
    }

    /**
     * 设置mdDateSt属性的值。
     *
     */
    public void setMdDateSt(String value) {
        this.mdDateSt = value;
    }

    /**
     * 获取mdStanName属性的值。
     *
     */
    public String getMdStanName() {
        return mdStanName;
    }

    /**
     * 设置mdStanName属性的值。
     *
     */
    public void setMdStanName(String value) {
        this.mdStanName = value;
    }

    /**
     * 获取mdStanVer属性的值。
     *
     */
    public String getMdStanVer() {
        return mdStanVer;
    }

    /**
     * 设置mdStanVer属性的值。
     *
     */
    public void setMdStanVer(String value) {
        this.mdStanVer = value;
    }

    /**
     * 获取dataIdInfo属性的值。
     *
     */
    public DataIdInfo getDataIdInfo() {
        return dataIdInfo;
    }

    /**
     * 设置dataIdInfo属性的值。
     *
     */
    public void setDataIdInfo(DataIdInfo value) {
        this.dataIdInfo = value;
    }

    /**
     * 获取dqInfo属性的值。
     *
     */
    public DqInfo getDqInfo() {
        return dqInfo;
    }

    /**
     * 设置dqInfo属性的值。
     *
     */
    public void setDqInfo(DqInfo value) {
        this.dqInfo = value;
    }

    /**
     * 获取spatRepInfo属性的值。
     *
     */
    public SpatRepInfo getSpatRepInfo() {
        return spatRepInfo;
    }

    /**
     * 设置spatRepInfo属性的值。
     *
     */
    public void setSpatRepInfo(SpatRepInfo value) {
        this.spatRepInfo = value;
    }

    /**
     * 获取refSysInfo属性的值。
     *
     */
    public RefSysInfo getRefSysInfo() {
        return refSysInfo;
    }

    /**
     * 设置refSysInfo属性的值。
     *
     */
    public void setRefSysInfo(RefSysInfo value) {
        this.refSysInfo = value;
    }

    /**
     * 获取contInfo属性的值。
     *
     */
    public ContInfo getContInfo() {
        return contInfo;
    }

    /**
     * 设置contInfo属性的值。
     *
     */
    public void setContInfo(ContInfo value) {
        this.contInfo = value;
    }

    /**
     * 获取distInfo属性的值。
     *
     */
    public DistInfo getDistInfo() {
        return distInfo;
    }

    /**
     * 设置distInfo属性的值。
     *
     */
    public void setDistInfo(DistInfo value) {
        this.distInfo = value;
    }

    /**
     * 获取createdBy属性的值。
     *
     */
    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * 设置createdBy属性的值。
     *
     */
    public void setCreatedBy(String value) {
        // A null value leaves the createdBy attribute off the output, even though it is marked
        // required.
        this.createdBy = value;
    }

}
