/*
 * Abstract source of TransportationAnalyst instances; subclasses implement createAnalyst.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.TransportationAnalyst;

/**
 * <p>
 * 交通分析引擎创建工厂.
 */
abstract class TransportationAnalystFactory {
    abstract TransportationAnalyst createAnalyst();
}
