package com.torrerio.services.ogc;

/**
 * How strictly an OGC interface checks the names of request parameters: STANDARD keeps the case
 * the specification writes, DEFAULT takes any case.
 */
public enum VerifyMode {
    /**
     * DEFAULT is the lenient, case-insensitive mode.
     */
    DEFAULT, STANDARD
}
