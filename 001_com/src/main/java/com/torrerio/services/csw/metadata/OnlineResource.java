/*
 * Wraps one CI_OnlineResource as the single child of an onlineResource element; the accessors only
 * read or replace that reference.
 */
package com.torrerio.services.csw.metadata;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"ciOnlineResource"})
@XmlRootElement(name = "onlineResource")
public class OnlineResource {

    // The explicit name writes the element as CI_OnlineResource instead of using the field name
    // ciOnlineResource.
    @XmlElement(name = "CI_OnlineResource", required = true)
    protected CIOnlineResource ciOnlineResource;

    public CIOnlineResource getCIOnlineResource() {
        return ciOnlineResource;
    }

    public void setCIOnlineResource(CIOnlineResource value) {
        this.ciOnlineResource = value;
    }

}
