/*
 * Base for transportation-analyst callers that hold a parameter and the analyst to run it, both
 * set through package-private setters.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalyst;

abstract class UGOParameterAwareCaller<T, K> extends TransportationAnalystCaller<T> {
    protected K ugoParam;
    protected TransportationAnalyst analyst;

    void setUgoParam(K ugoParam) {
        this.ugoParam = ugoParam;
    }

    void setAnalyst(TransportationAnalyst analyst) {
        this.analyst = analyst;
    }
}
