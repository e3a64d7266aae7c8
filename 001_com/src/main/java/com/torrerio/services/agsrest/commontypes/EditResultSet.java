/*
 * Groups add, update and delete edit outcomes under an id that starts at -1.
 */
package com.torrerio.services.agsrest.commontypes;

public class EditResultSet {
    public int id = -1;
    public EditResult[] addResults;
    public EditResult[] updateResults;
    public EditResult[] deleteResults;
}
