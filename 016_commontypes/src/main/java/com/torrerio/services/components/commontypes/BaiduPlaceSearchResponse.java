package com.torrerio.services.components.commontypes;

/**
 * The answer of a Baidu-style place search: status, message and the places found.
 */
public class BaiduPlaceSearchResponse extends BaiduSearchResultBase {

    private static final long serialVersionUID = 1L;

    public BaiduSearchResult[] results;
}
