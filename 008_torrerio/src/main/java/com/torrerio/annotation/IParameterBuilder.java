/*
 * Contract for building one argument object from a name-keyed parameter map.
 */
package com.torrerio.annotation;

import java.util.Map;

public interface IParameterBuilder {

    Object build(Map<String,Object> parameterMap);
}
