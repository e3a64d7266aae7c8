/*
 * One charset and the service URL WfsRootResource builds for it.
 */
package com.torrerio.services.wfs;

public class WFSServiceInfo {

    public String charset;

    public String url;

}
