package com.torrerio.onlineservices.utils;

/**
 * Order of a group's resource list. Sent by name.
 */
public enum ResourceOrderBy {
}
