/*
 * WCS service reporting version 1.1.1; all operations come from WCSBaseImpl.
 */
package com.torrerio.services.wcs.impl;

public class WCSImpl111 extends WCSBaseImpl {

    private static final String VERSION = "1.1.1";

    @Override
    public String getVersion() {
        return VERSION;
    }
}
