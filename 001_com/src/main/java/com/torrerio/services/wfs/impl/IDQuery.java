/*
 * Query that selects features of one dataset by integer feature id.
 */
package com.torrerio.services.wfs.impl;

class IDQuery extends Query {

	public int[] ids;

}
