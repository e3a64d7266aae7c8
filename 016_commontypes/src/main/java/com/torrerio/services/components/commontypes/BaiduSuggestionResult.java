package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * One place suggested by a Baidu-style place suggestion: the matching name and its location.
 */
public class BaiduSuggestionResult implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public ThirdPartyLocation location;
}
