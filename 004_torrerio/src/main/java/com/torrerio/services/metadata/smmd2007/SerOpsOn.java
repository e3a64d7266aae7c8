package com.torrerio.services.metadata.smmd2007;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The data a service operates on.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "SerOpsOn")
public class SerOpsOn implements Serializable {

    /**
     * No fields are bound, so this always marshals as an empty SerOpsOn element.
     */
    private static final long serialVersionUID = 1L;
}
