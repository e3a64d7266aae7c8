/*
 * Maps an analysis name, compared without regard to case, to a new instance of the matching
 * Analyse implementation, one for each of eight recognized names.
 */
package com.torrerio.services.wps;

public class AnalystFactory {
	public Analyse create(String type) {
		if("buffer".equalsIgnoreCase(type)) {
			return new Buffer();
		} else if("clip".equalsIgnoreCase(type)) {
			return new Clip();
		} else if("intersect".equalsIgnoreCase(type)) {
			return new Intersect();
		} else if("erase".equalsIgnoreCase(type)) {
			return new Erase();
		} else if("identity".equalsIgnoreCase(type)) {
			return new Identity();
		} else if("union".equalsIgnoreCase(type)) {
			return new Union();
		} else if("update".equalsIgnoreCase(type)) {
			return new Update();
		} else {
			// Any other name yields null, including a null type, since equalsIgnoreCase on a
			// literal returns false for null.
			return "xor".equalsIgnoreCase(type)?new Xor():null;
		}
	}
}
