/*
 * Name and URL of a web printing entry; copy returns a new instance holding the same two strings.
 */
package com.torrerio.services.rest.commontypes;

public class WebPrintingInfo{
    public String name;

    public String url;

    public WebPrintingInfo() {
    }

    public WebPrintingInfo(WebPrintingInfo webPrintingInfo) {
        name = webPrintingInfo.name;
        url = webPrintingInfo.url;
    }

    public WebPrintingInfo copy(){
        return new WebPrintingInfo(this);
    }


}
