/*
 * Checked exception carrying only an optional message and cause; the fixed serialVersionUID keeps
 * its serialized form stable across compilations.
 */
package com.torrerio.services.components.impl;

public class CapabilityNotSupportedException extends Exception {

    private static final long serialVersionUID = 7607928142761189198L;

    public CapabilityNotSupportedException() {
        super();
    }

    public CapabilityNotSupportedException(String msg) {
        super(msg);
    }

    public CapabilityNotSupportedException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
