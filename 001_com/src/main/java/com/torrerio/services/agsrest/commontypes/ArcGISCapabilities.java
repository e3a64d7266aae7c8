/*
 * Lists nine capability names as enum constants.
 */
package com.torrerio.services.agsrest.commontypes;

public enum ArcGISCapabilities {
    Map, Query, Data, Create, Delete, Update, Uploads, Sync, Editing
}
