/*
 * Map query result that also records the field name where the match was found.
 */
package com.torrerio.services.agsrest.commontypes;

public class ArcGISFindResult extends ArcGISMapQueryResult {
    private static final long serialVersionUID = -2452031095529650134L;

    public String foundFieldName;
}
