/*
 * Narrows UGOParameterAwareCaller to TransportationAnalystParameter, leaving only the result type
 * open.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;

abstract class TransportationAnalystParameterAwareCaller<T> extends UGOParameterAwareCaller<T, TransportationAnalystParameter> {
}
