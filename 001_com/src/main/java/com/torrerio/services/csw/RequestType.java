/*
 * Names CSW request kinds; capability metadata covers only the first seven.
 */
package com.torrerio.services.csw;

public enum RequestType {
    GETCAPABILITIES, DESCRIBERECORD, GETRECORDS, GETRECORDBYID,
    GETDOMAIN, HARVEST, TRANSACTION, GETSCHEMA, GETXML, SEARCH
}
