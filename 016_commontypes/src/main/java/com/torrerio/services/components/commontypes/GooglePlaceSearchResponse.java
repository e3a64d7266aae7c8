package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The response of a Google-style place search: its status ("OK", "ZERO_RESULTS",
 * "INVALID_REQUEST") and the places found.
 */
public class GooglePlaceSearchResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One of OK, ZERO_RESULTS or INVALID_REQUEST, kept as text rather than an enum.
     */
    public String status;

    public GoogleSearchResult[] results;
}
