/*
 * Code and description strings; the class shares its simple name with java.lang.Error, so other
 * files must import it explicitly.
 */
package com.torrerio.services.agsrest.commontypes;

public class Error {
    public String code;
    public String description;
}
