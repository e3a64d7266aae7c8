package com.torrerio.server.config;

import java.io.Serializable;

/**
 * Adds nothing to AbstractServiceSetting except Serializable with a fixed version id.
 */
public class InterfaceSetting extends AbstractServiceSetting implements Serializable {
    private static final long serialVersionUID = -4730630304364059517L;
}
