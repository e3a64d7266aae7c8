/*
 * Carries a stored item's id, size, last-modified time and digest, without any status.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.Date;

public class StoreInfo {
	public String id;
	public long size;
	public Date lastModfiedTime;
	public String digest;
}
