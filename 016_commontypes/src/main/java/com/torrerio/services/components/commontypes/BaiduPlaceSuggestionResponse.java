package com.torrerio.services.components.commontypes;

/**
 * The response of the Baidu-style place suggestion: the places suggested for a keyword.
 */
public class BaiduPlaceSuggestionResponse extends BaiduSearchResultBase {

    private static final long serialVersionUID = 1L;

    /**
     * This field is singular for an array, unlike results in the search response.
     */
    public BaiduSuggestionResult[] result;
}
