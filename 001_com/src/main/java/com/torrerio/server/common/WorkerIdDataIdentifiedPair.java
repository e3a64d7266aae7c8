/*
 * Holds one WorkerId and DataIdentity mapping pair for a lookup index, with a reflective
 * multi-line toString that prints both fields.
 */
package com.torrerio.server.common;

import com.torrerio.server.commontypes.WorkerId;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * ======================
 * DataIdentity-WorkerId检索索引中的映射对
 * ======================
 */
class WorkerIdDataIdentifiedPair {

    WorkerId workerId;
    DataIdentity dataIdentity;

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.MULTI_LINE_STYLE);
    }
}
