/*
 * Pairs a page of records with a total count; records default to an empty set, not null.
 */
package com.torrerio.services.security;

import java.util.Collection;
import java.util.Collections;

public class QueryResult<T> {
  public Collection<T> records = Collections.emptySet();
  public int totalCount;
}
