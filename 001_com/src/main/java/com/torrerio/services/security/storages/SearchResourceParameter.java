/*
 * Holds list filters for a resource search; the lists start null and permission starts at -1.
 */
package com.torrerio.services.security.storages;

import java.util.List;

public class SearchResourceParameter {
    public List<String> resourceList;
    public List<Integer> resourceTypeList;
    public List<String> principalList;
    public List<Integer> principalTypeList;
    public int permission = -1;
}
