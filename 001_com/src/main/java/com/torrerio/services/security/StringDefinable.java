/*
 * Contract for types that produce an instance from two strings.
 */
package com.torrerio.services.security;

/**
 * Strings 可以被转换。
 */
public interface StringDefinable {

	StringDefinable from(String param1, String param2);
}
