package com.torrerio.onlineservices.utils;

/**
 * Type of a service published from the user's data. Sent by name.
 */
public enum EnumServiceType {
}
