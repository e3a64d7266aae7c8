/*
 * Declares an empty public class with no fields or methods.
 */
package com.torrerio.services.providers;

public class DefaultProviderConfig {
}
