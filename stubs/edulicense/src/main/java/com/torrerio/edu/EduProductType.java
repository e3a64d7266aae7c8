package com.torrerio.edu;

/**
 * Stand-in for the maker's education licence SDK, which no registry serves: the product an
 * education licence is asked for.
 */
public enum EduProductType {
    ISERVER,
    IPORTAL,
    IEDGE
}
