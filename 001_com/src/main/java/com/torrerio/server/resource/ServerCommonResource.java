/*
 * Enum of message keys that cal10n resolves against the annotated bundle.
 */
package com.torrerio.server.resource;

import ch.qos.cal10n.BaseName;

@BaseName("com.torrerio.server.api.ServerCommon")
public enum ServerCommonResource {

    NotGB2312Encoding;
}
