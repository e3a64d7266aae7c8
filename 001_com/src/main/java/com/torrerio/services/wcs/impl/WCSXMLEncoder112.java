/*
 * Supplies version 1.1.2 with a WCS namespace that ends at 1.1; AbstractWCSXMLEncoder substitutes
 * both into the encoded XML.
 */
package com.torrerio.services.wcs.impl;

public class WCSXMLEncoder112 extends AbstractWCSXMLEncoder {
    private static final String WCS_NAMESPACE = "http://www.opengis.net/wcs/1.1";
    private static final String VERSION = "1.1.2";

    @Override
    public String getVersion() {
        return VERSION;
    }

    @Override
    String getWcsUrl() {
        return WCS_NAMESPACE;
    }

}
