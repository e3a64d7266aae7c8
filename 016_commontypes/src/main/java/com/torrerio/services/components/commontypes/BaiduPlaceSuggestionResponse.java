package com.torrerio.services.components.commontypes;

/**
 * The answer of a Baidu-style place suggestion: status, message and the places suggested.
 */
public class BaiduPlaceSuggestionResponse extends BaiduSearchResultBase {

    private static final long serialVersionUID = 1L;

    public BaiduSuggestionResult[] result;
}
