/*
 * Names the kinds of operation a feature can take part in: query, update, insert, delete and lock.
 */
package com.torrerio.services.protocols.wfs;

public enum FeatureOperation {

    Query, Update, Insert, Delete, Lock;

}
