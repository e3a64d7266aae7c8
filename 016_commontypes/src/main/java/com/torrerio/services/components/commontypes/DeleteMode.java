/*
 * Two constants select how a delete picks its targets; their ordinals follow the order IDS then
 * SQL.
 */
package com.torrerio.services.components.commontypes;

public enum DeleteMode { 
	/**
	 * 按ID删除。
	 */
	IDS, 
	/**
	 * 按SQL删除。
	 */
	SQL;
}
