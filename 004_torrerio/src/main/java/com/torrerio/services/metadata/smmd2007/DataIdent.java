package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * 数据识别 (Basic Information about Data)
 * </p>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "idCitation", "idAbs", "idPurp", "dataLang", "idStatus", "idPoC", "keyword",
        "graphOver", "resType", "resSubType", "tpCat", "refTheme", "resConst", "aggrInfo", "dsFormat", "dataExt",
        "spatRpType", "dataScale", "dataChar" })
@XmlRootElement(name = "DataIdent")
public class DataIdent implements Serializable {

    // Fixed at 1; changing it breaks deserialization of stored instances.
    private static final long serialVersionUID = 1L;

    // The root name DataIdent is capitalized, unlike most sibling classes; documents must use that
    // exact case to unmarshal into this class.
    @XmlElement(required = true)
    protected IdCitation idCitation;

    // All nineteen fields are marked required for the schema only; JAXB accepts and omits nulls
    // when writing XML.
    @XmlElement(required = true)
    protected String idAbs;

    @XmlElement(required = true)
    protected String idPurp;

    // Plain string; no language code format is checked.
    @XmlElement(required = true)
    protected String dataLang;

    @XmlElement(required = true)
    protected String idStatus;

    @XmlElement(required = true)
    protected IdPoC idPoC;

    // A single string, so several keywords must share one value; there is no list here.
    @XmlElement(required = true)
    protected String keyword;

    @XmlElement(required = true)
    protected GraphOver graphOver;

    @XmlElement(required = true)
    protected String resType;

    @XmlElement(required = true)
    protected String resSubType;

    // Topic category kept as free text; no code list is enforced.
    @XmlElement(required = true)
    protected String tpCat;

    @XmlElement(required = true)
    protected RefTheme refTheme;

    @XmlElement(required = true)
    protected ResConst resConst;

    // One aggregate per identification; repeats of aggrInfo cannot be held.
    @XmlElement(required = true)
    protected AggrInfo aggrInfo;

    @XmlElement(required = true)
    protected DsFormat dsFormat;

    @XmlElement(required = true)
    protected DataExt dataExt;

    @XmlElement(required = true)
    protected String spatRpType;

    // Nested object; its own int field defaults to 0 when not set.
    @XmlElement(required = true)
    protected DataScale dataScale;

    // Last in propOrder; any new field must also be added to propOrder or JAXB rejects the class.
    @XmlElement(required = true)
    protected String dataChar;

    /**
     * 获取idCitation属性的值。
     * 
     * @return
     *     possible object is
     *     {@link IdCitation }
     */
    public IdCitation getIdCitation() {
        // Returns the live nested object; changes made through it alter this record.
        return this.idCitation;
    }

    /**
     * 设置idCitation属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link IdCitation }
     */
    public void setIdCitation(IdCitation value) {
        this.idCitation = value;
    }

    /**
     * 获取idAbs属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getIdAbs() {
        return this.idAbs;
    }

    /**
     * 设置idAbs属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setIdAbs(String value) {
        this.idAbs = value;
    }

    /**
     * 获取idPurp属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getIdPurp() {
        return this.idPurp;
    }

    /**
     * 设置idPurp属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setIdPurp(String value) {
        this.idPurp = value;
    }

    /**
     * 获取dataLang属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getDataLang() {
        return this.dataLang;
    }

    /**
     * 设置dataLang属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setDataLang(String value) {
        this.dataLang = value;
    }

    /**
     * 获取idStatus属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getIdStatus() {
        return this.idStatus;
    }

    /**
     * 设置idStatus属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setIdStatus(String value) {
        this.idStatus = value;
    }

    /**
     * 获取idPoC属性的值。
     * 
     * @return
     *     possible object is
     *     {@link IdPoC }
     */
    public IdPoC getIdPoC() {
        return this.idPoC;
    }

    /**
     * 设置idPoC属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link IdPoC }
     */
    public void setIdPoC(IdPoC value) {
        this.idPoC = value;
    }

    /**
     * 获取keyword属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getKeyword() {
        return this.keyword;
    }

    /**
     * 设置keyword属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setKeyword(String value) {
        this.keyword = value;
    }

    /**
     * 获取graphOver属性的值。
     * 
     * @return
     *     possible object is
     *     {@link GraphOver }
     */
    public GraphOver getGraphOver() {
        return this.graphOver;
    }

    /**
     * 设置graphOver属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link GraphOver }
     */
    public void setGraphOver(GraphOver value) {
        this.graphOver = value;
    }

    /**
     * 获取resType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getResType() {
        return this.resType;
    }

    /**
     * 设置resType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setResType(String value) {
        this.resType = value;
    }

    /**
     * 获取resSubType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getResSubType() {
        return this.resSubType;
    }

    /**
     * 设置resSubType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setResSubType(String value) {
        this.resSubType = value;
    }

    /**
     * 获取tpCat属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getTpCat() {
        return this.tpCat;
    }

    /**
     * 设置tpCat属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setTpCat(String value) {
        this.tpCat = value;
    }

    /**
     * 获取refTheme属性的值。
     * 
     * @return
     *     possible object is
     *     {@link RefTheme }
     */
    public RefTheme getRefTheme() {
        return this.refTheme;
    }

    /**
     * 设置refTheme属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link RefTheme }
     */
    public void setRefTheme(RefTheme value) {
        this.refTheme = value;
    }

    /**
     * 获取resConst属性的值。
     * 
     * @return
     *     possible object is
     *     {@link ResConst }
     */
    public ResConst getResConst() {
        return this.resConst;
    }

    /**
     * 设置resConst属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ResConst }
     */
    public void setResConst(ResConst value) {
        this.resConst = value;
    }

    /**
     * 获取aggrInfo属性的值。
     * 
     * @return
     *     possible object is
     *     {@link AggrInfo }
     */
    public AggrInfo getAggrInfo() {
        return this.aggrInfo;
    }

    /**
     * 设置aggrInfo属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link AggrInfo }
     */
    public void setAggrInfo(AggrInfo value) {
        this.aggrInfo = value;
    }

    /**
     * 获取dsFormat属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DsFormat }
     */
    public DsFormat getDsFormat() {
        return this.dsFormat;
    }

    /**
     * 设置dsFormat属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DsFormat }
     */
    public void setDsFormat(DsFormat value) {
        this.dsFormat = value;
    }

    /**
     * 获取dataExt属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DataExt }
     */
    public DataExt getDataExt() {
        return this.dataExt;
    }

    /**
     * 设置dataExt属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DataExt }
     */
    public void setDataExt(DataExt value) {
        this.dataExt = value;
    }

    /**
     * 获取spatRpType属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getSpatRpType() {
        return this.spatRpType;
    }

    /**
     * 设置spatRpType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setSpatRpType(String value) {
        this.spatRpType = value;
    }

    /**
     * 获取dataScale属性的值。
     * 
     * @return
     *     possible object is
     *     {@link DataScale }
     */
    public DataScale getDataScale() {
        return this.dataScale;
    }

    /**
     * 设置dataScale属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DataScale }
     */
    public void setDataScale(DataScale value) {
        this.dataScale = value;
    }

    /**
     * 获取dataChar属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     */
    public String getDataChar() {
        return this.dataChar;
    }

    /**
     * 设置dataChar属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     */
    public void setDataChar(String value) {
        this.dataChar = value;
    }

}
