/*
 * Edit request under an id: features to add or update, and integer ids to delete.
 */
package com.torrerio.services.agsrest.commontypes;

public class EditsParameter {
    public int id;
    public Feature[] adds;
    public Feature[] updates;
    public int[] deletes;
}
