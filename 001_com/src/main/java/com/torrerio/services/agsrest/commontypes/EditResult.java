/*
 * Outcome of one edit; the error field uses this package's Error class, which shadows
 * java.lang.Error here.
 */
package com.torrerio.services.agsrest.commontypes;

public class EditResult {
    public int objectId;
    public String globalId;
    public boolean success;
    public Error error;
}
