/*
 * Search parameters for users, adding an orderBy field whose only value is USERNAME.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.SearchParameter;

public class UserSearchParameter extends SearchParameter {
    private static final long serialVersionUID = 201612301L;

    public enum UserOrderBy {
        USERNAME
    }

    public UserOrderBy orderBy;
}
