/*
 * Outcome states that ParameterValidator.validate writes into ValidateResult.
 */
package com.torrerio.services.wms.request;

/**
 * 验证状态枚举
 */
public enum ValidateState {
    SUCCESS, ILLEGAL_ARGUMENT_VALUE, ARGUMENT_ABSENCE, NOT_APPLICABLE
}
