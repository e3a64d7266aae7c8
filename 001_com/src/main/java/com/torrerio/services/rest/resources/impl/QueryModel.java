/*
 * Scopes a space query can cover: authorized, unauthorized, or all.
 */
package com.torrerio.services.rest.resources.impl;

enum QueryModel {

	/**
	 * 查询授权空间
	 */
	AUTHORITY,

	/**
	 * 查询非授权空间
	 */
	UNAUTHORITY,

	/**
	 * 查询全部空间
	 */
	ALL
}
