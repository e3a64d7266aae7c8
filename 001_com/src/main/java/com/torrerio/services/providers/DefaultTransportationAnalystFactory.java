/*
 * Singleton factory whose createAnalyst returns a new TransportationAnalyst on each call.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalyst;

class DefaultTransportationAnalystFactory extends TransportationAnalystFactory {
    static final DefaultTransportationAnalystFactory INSTANCE = new DefaultTransportationAnalystFactory();

    private DefaultTransportationAnalystFactory() {
    }

    @Override
    TransportationAnalyst createAnalyst() {
        return new TransportationAnalyst();
    }
}
