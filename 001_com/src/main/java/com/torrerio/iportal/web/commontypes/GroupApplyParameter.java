/*
 * Search parameters for group applications, adding a sort field.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.components.commontypes.SearchParameter;

public class GroupApplyParameter  extends SearchParameter{
    /**
     * Fields applications may be sorted by.
     */
    public enum ApplyOrderby {
        APPLICANT,CHECKUSER,CHECKSTATUS,APPLYTIME,GROUPNAME;
    }
    
    public ApplyOrderby orderBy;
}
