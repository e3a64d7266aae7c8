/*
 * Fallback builder that ignores the map and always returns null.
 */
package com.torrerio.annotation;

import java.util.Map;

class DefaultParameterBuilder implements IParameterBuilder {

    @Override
    public Object build(Map<String, Object> parameterMap) {
        return null;
    }
}
