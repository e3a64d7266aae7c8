/*
 * Binds an rpCntInfo element: nested CntAddress and CntOnLineRes objects followed by voiceNum and
 * faxNum strings, in that propOrder sequence. MdContact holds one of these as rpCntInfo.
 */
package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "cntAddress",
    "cntOnLineRes",
    "voiceNum",
    "faxNum"
})
@XmlRootElement(name = "rpCntInfo")
public class RpCntInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    // Both nested objects are held by reference, and Java serialization of this class requires
    // their classes to be Serializable whenever they are non-null.
    @XmlElement(required = true)
    protected CntAddress cntAddress;
    @XmlElement(required = true)
    protected CntOnLineRes cntOnLineRes;
    // voiceNum and faxNum are strings, not numbers, so leading zeros and symbols such as + or -
    // survive a round trip.
    @XmlElement(required = true)
    protected String voiceNum;
    @XmlElement(required = true)
    protected String faxNum;

    public CntAddress getCntAddress() {
        return this.cntAddress;
    }

    public void setCntAddress(CntAddress value) {
        this.cntAddress = value;
    }

    public CntOnLineRes getCntOnLineRes() {
        return this.cntOnLineRes;
    }

    public void setCntOnLineRes(CntOnLineRes value) {
        this.cntOnLineRes = value;
    }

    public String getVoiceNum() {
        return this.voiceNum;
    }

    public void setVoiceNum(String value) {
        this.voiceNum = value;
    }

    public String getFaxNum() {
        return this.faxNum;
    }

    public void setFaxNum(String value) {
        this.faxNum = value;
    }

}
