/*
 * Supplies a vector index as raw bytes, or throws RealspaceException on failure.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.RealspaceException;

public interface VectorIndexGetter {
    byte[] getVectorIndex() throws RealspaceException;
}
