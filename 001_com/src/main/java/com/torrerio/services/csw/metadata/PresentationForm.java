/*
 * Wraps a CI_PresentationFormCode as the only child of presentationForm, following the same
 * one-field wrapper pattern as OnlineResource and Phone.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciPresentationFormCode"})
@XmlRootElement(name = "presentationForm")
public class PresentationForm {

    // It is marked required, but a null code just leaves presentationForm without a child on
    // output.
    @XmlElement(name = "CI_PresentationFormCode", required = true)
    protected CIPresentationFormCode ciPresentationFormCode;

    public CIPresentationFormCode getCIPresentationFormCode() {
        return ciPresentationFormCode;
    }

    public void setCIPresentationFormCode(CIPresentationFormCode value) {
        this.ciPresentationFormCode = value;
    }

}
