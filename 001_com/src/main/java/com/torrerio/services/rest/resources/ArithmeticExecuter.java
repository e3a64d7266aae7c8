/*
 * Callback that lets AsynchronizedTask run an algorithm on an input map.
 */
package com.torrerio.services.rest.resources;

import java.util.Map;

public interface ArithmeticExecuter {
    public Object runArithmetic(Map inputArgs);
}
