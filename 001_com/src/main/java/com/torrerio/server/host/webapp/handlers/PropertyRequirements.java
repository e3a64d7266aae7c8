/*
 * Runtime-retained annotation for types that pairs system property names with regular expressions
 * by index; PropertyMatcher reads both arrays, which default to empty.
 */
package com.torrerio.server.host.webapp.handlers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface PropertyRequirements {
    String[] names() default {};
    String[] patterns() default {};
}
