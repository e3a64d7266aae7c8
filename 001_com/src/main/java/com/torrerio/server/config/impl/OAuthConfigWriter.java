/*
 * Writes an OAuthConfig under the given node, but only when the login type is set and the id is
 * positive. Otherwise nothing is appended after clearNode. Values are written with String.valueOf,
 * and the two display fields, buttonText and loginIcon, are added only when they hold real text.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.OAuthConfig;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class OAuthConfigWriter extends XMLNodeWriter<OAuthConfig> {
    @Override
    public void write(Node node, OAuthConfig value) {
        if (node == null) {
            return;
        }
        clearNode(node);
        // 只有设置了LoginType且id有效时才写入各项值
        if (value.loginType != null
                && StringUtils.isNotBlank(value.loginType.toString())
                && value.id > 0) {
            // With an id of 0 or -1, or a login type whose text is blank, this whole block is
            // skipped, and no element is produced, not even id.
            Node id = node.getOwnerDocument().createElement("id");
            id.setTextContent(String.valueOf(value.id));
            node.appendChild(id);
            Node enabled = node.getOwnerDocument().createElement("enabled");
            enabled.setTextContent(String.valueOf(value.enabled));
            node.appendChild(enabled);

            Node loginType = node.getOwnerDocument().createElement("loginType");
            loginType.setTextContent(String.valueOf(value.loginType));
            node.appendChild(loginType);

            Node clientSecret = node.getOwnerDocument().createElement("clientSecret");
            // String.valueOf turns a null secret, client id or redirect domain into the literal
            // text "null" rather than an empty element.
            clientSecret.setTextContent(String.valueOf(value.clientSecret));
            node.appendChild(clientSecret);

            Node clientID = node.getOwnerDocument().createElement("clientID");
            clientID.setTextContent(String.valueOf(value.clientID));
            node.appendChild(clientID);

            Node redirectDomain = node.getOwnerDocument().createElement("redirectDomain");
            redirectDomain.setTextContent(String.valueOf(value.redirectDomain));
            node.appendChild(redirectDomain);

            // Blank values and the text "null" in any letter case both count as unset, so "NULL"
            // produces no buttonText element.
            if (StringUtils.isNotBlank(value.buttonText) && !value.buttonText.equalsIgnoreCase("null")) {
                Node buttonText = node.getOwnerDocument().createElement("buttonText");
                buttonText.setTextContent(String.valueOf(value.buttonText));
                node.appendChild(buttonText);
            }

            if (StringUtils.isNotBlank(value.loginIcon) && !value.loginIcon.equalsIgnoreCase("null")) {
                Node loginIcon = node.getOwnerDocument().createElement("loginIcon");
                loginIcon.setTextContent(String.valueOf(value.loginIcon));
                node.appendChild(loginIcon);
            }
        }
    }
}
