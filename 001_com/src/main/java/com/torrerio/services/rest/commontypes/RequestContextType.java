/*
 * Response formats a request can use; AddContextToHeaderRequest picks the Accept media type from
 * it.
 */
package com.torrerio.services.rest.commontypes;

public enum RequestContextType {
    JSON,XML
}
