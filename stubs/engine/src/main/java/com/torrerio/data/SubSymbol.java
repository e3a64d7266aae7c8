package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: one sub-symbol of a graphic object, given by its
 * symbol library ID and its code in that library.
 */
public class SubSymbol {
	public int libID;
	public int code;

	public SubSymbol(int libID, int code) {
		this.libID = libID;
		this.code = code;
	}
}
