/*
 * Maps an oAuthConfig element to an OAuthConfig through XMLTransformUtils and casts the result, so
 * a null mapping yields null.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.OAuthConfig;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

public class OAuthConfigParser {

    public final OAuthConfig parse(Node node) {
        return (OAuthConfig) XMLTransformUtils.fromNode(node, new String[]{"oAuthConfig"}, new Class<?>[]{OAuthConfig.class});
    }
}
