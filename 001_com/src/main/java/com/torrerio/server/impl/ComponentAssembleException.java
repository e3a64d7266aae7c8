/*
 * Checked, package-private exception that ComponentAssembleValidator throws when a context's
 * providers do not satisfy a component's declared provider types.
 */
package com.torrerio.server.impl;

final class ComponentAssembleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ComponentAssembleException() {
        super();
    }

    public ComponentAssembleException(String message) {
        super(message);
    }

}
