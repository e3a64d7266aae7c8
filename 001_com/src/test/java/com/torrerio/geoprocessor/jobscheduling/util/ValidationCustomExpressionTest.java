package com.torrerio.geoprocessor.jobscheduling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Validation of a custom schedule expression (seconds, minutes, hours, day, month, week, year).
 */
public class ValidationCustomExpressionTest {

    @Test
    public void aNonNumericStartDayIsRejectedWithAMessage() {
        ValidationCustomExpression validation = new ValidationCustomExpression("0 0 12 a/2 1 ? *", "day");

        assertFalse(validation.isPassValidation());
        assertEquals("日位无效", validation.getMsg());
    }
}
