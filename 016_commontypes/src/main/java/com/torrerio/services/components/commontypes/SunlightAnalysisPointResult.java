package com.torrerio.services.components.commontypes;

import java.io.Serializable;

/**
 * The sunlight analysis result of one analysed point.
 */
public class SunlightAnalysisPointResult implements Serializable {
    /**
     * No fields are declared; it keeps Object's identity equals.
     */
    private static final long serialVersionUID = 1L;
}
