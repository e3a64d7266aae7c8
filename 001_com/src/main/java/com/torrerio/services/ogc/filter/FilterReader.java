package com.torrerio.services.ogc.filter;

import com.torrerio.services.OGCException;

import org.w3c.dom.Element;

/**
 * Reads the filter expression of an OGC Filter element.
 */
public interface FilterReader {

    /**
     * Returns the root node of the filter tree read from the element.
     */
    Filter read(Element filterElement) throws OGCException;

    /** The Filter Encoding version this reader reads. */
    String getVersion();
}
