/*
 * Carries one validation outcome: a state, plus the parameter name that caused a failure.
 */
package com.torrerio.services.wms.request;

public class ValidateResult {

    public ValidateResult(ValidateState state, String paraName) {
        this.resultState = state;
        this.parameterName = paraName;
    }

    public ValidateResult() {
    }

    /**
     * Defaults to SUCCESS; parameterName is only set when validation fails.
     */
    public ValidateState resultState = ValidateState.SUCCESS;
    public String parameterName;
}
