package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One place found by a Baidu-style place search: the matching name and its location.
 */
public class BaiduSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public ThirdPartyLocation location;
}
