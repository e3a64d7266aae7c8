/*
 * Supplies version 1.1.1 and the matching WCS namespace that AbstractWCSXMLEncoder substitutes
 * into the encoded XML.
 */
package com.torrerio.services.wcs.impl;

public class WCSXMLEncoder111 extends AbstractWCSXMLEncoder {
    private static final String WCS_NAMESPACE = "http://www.opengis.net/wcs/1.1.1";
    private static final String VERSION = "1.1.1";

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    String getWcsUrl() {
        return WCS_NAMESPACE;
    }
}
