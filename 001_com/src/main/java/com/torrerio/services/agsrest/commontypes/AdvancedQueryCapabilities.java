/*
 * Plain flag holder for advanced query features; every flag starts as false.
 */
package com.torrerio.services.agsrest.commontypes;

public class AdvancedQueryCapabilities {
    public boolean supportsOrderBy;

    // statistic query
    public boolean supportsStatistics;
    
    public boolean supportsQueryWithDistance;

    public boolean supportsReturningQueryExtent;
}
