package com.torrerio.services.components.commontypes;

/**
 * The response of the Baidu-style place search: the places found.
 */
public class BaiduPlaceSearchResponse extends BaiduSearchResultBase {

    private static final long serialVersionUID = 1L;

    /**
     * This field is plural, while the suggestion response names its array result.
     */
    public BaiduSearchResult[] results;
}
