/*
 * Pairs a datastore type with a list of datastore descriptions of type T.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.util.List;

public class UpdateInfo<T> {
    public DataStoreType storeType;
    public List<T> datastoreInfos;
}
