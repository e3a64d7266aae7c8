package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java 类 DataIdent 的复杂类型。
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"idCitation", "idAbs", "idPurp", "dataLang", "idStatus", "idPoC", "keyword",
		"graphOver", "resType", "resSubType", "tpCat", "refTheme", "resConst", "aggrInfo", "dsFormat", "dataExt",
		"spatRpType", "dataScale", "dataChar"})
@XmlRootElement(name = "DataIdent")
public class DataIdent implements Serializable {

	// The serialized form depends on the field names and types below; keep this value in step with
	// them.
	private static final long serialVersionUID = 1L;
    // These nineteen fields appear in the XML in the order given by propOrder, not in declaration
    // order; adding a field without listing it in propOrder makes JAXB reject the class.
    @XmlElement(required = true)
    protected IdCitation idCitation;
    @XmlElement(required = true)
    protected String idAbs;
    @XmlElement(required = true)
    protected String idPurp;
    @XmlElement(required = true)
    protected String dataLang;
    @XmlElement(required = true)
    protected String idStatus;
    // A null nested object is omitted when marshalling, even though the element is marked
    // required.
    @XmlElement(required = true)
    protected IdPoC idPoC;
    // The keyword field is a single String, so more than one keyword must be packed into that one
    // value.
    @XmlElement(required = true)
    protected String keyword;
    @XmlElement(required = true)
    protected GraphOver graphOver;
    @XmlElement(required = true)
    protected String resType;
    @XmlElement(required = true)
    protected String resSubType;
    @XmlElement(required = true)
    protected String tpCat;
    @XmlElement(required = true)
    protected RefTheme refTheme;
    @XmlElement(required = true)
    protected ResConst resConst;
    @XmlElement(required = true)
    protected AggrInfo aggrInfo;
    @XmlElement(required = true)
    protected DsFormat dsFormat;
    @XmlElement(required = true)
    protected DataExt dataExt;
    @XmlElement(required = true)
    protected String spatRpType;
    // The DataScale object is stored by reference, so changing it elsewhere changes this object
    // too.
    @XmlElement(required = true)
    protected DataScale dataScale;
    @XmlElement(required = true)
    protected String dataChar;

    /**
     * 获取idCitation属性的值。
     * 
     * @return
     *     possible object is
     *     {@link IdCitation }
     *     
     */
    public IdCitation getIdCitation() {
        return idCitation;
    }

    /**
     * 设置idCitation属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link IdCitation }
     *     
     */
    public void setIdCitation(IdCitation value) {
        // The setters perform no validation; null clears the element from the output.
        this.idCitation = value;
    }

    /**
     * 获取idAbs属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdAbs() {
        return idAbs;
    }

    /**
     * 设置idAbs属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getIdPurp() {
        return idPurp;
    }

    /**
     * 设置idPurp属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getDataLang() {
        return dataLang;
    }

    /**
     * 设置dataLang属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getIdStatus() {
        return idStatus;
    }

    /**
     * 设置idStatus属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public IdPoC getIdPoC() {
        return idPoC;
    }

    /**
     * 设置idPoC属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link IdPoC }
     *     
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
     *     
     */
    public String getKeyword() {
        return keyword;
    }

    /**
     * 设置keyword属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public GraphOver getGraphOver() {
        return graphOver;
    }

    /**
     * 设置graphOver属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link GraphOver }
     *     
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
     *     
     */
    public String getResType() {
        return resType;
    }

    /**
     * 设置resType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getResSubType() {
        return resSubType;
    }

    /**
     * 设置resSubType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public String getTpCat() {
        return tpCat;
    }

    /**
     * 设置tpCat属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public RefTheme getRefTheme() {
        return refTheme;
    }

    /**
     * 设置refTheme属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link RefTheme }
     *     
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
     *     
     */
    public ResConst getResConst() {
        return resConst;
    }

    /**
     * 设置resConst属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link ResConst }
     *     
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
     *     
     */
    public AggrInfo getAggrInfo() {
        return aggrInfo;
    }

    /**
     * 设置aggrInfo属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link AggrInfo }
     *     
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
     *     
     */
    public DsFormat getDsFormat() {
        return dsFormat;
    }

    /**
     * 设置dsFormat属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DsFormat }
     *     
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
     *     
     */
    public DataExt getDataExt() {
        return dataExt;
    }

    /**
     * 设置dataExt属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DataExt }
     *     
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
     *     
     */
    public String getSpatRpType() {
        return spatRpType;
    }

    /**
     * 设置spatRpType属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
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
     *     
     */
    public DataScale getDataScale() {
        return dataScale;
    }

    /**
     * 设置dataScale属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link DataScale }
     *     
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
     *     
     */
    public String getDataChar() {
        return dataChar;
    }

    /**
     * 设置dataChar属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDataChar(String value) {
        this.dataChar = value;
    }

}
