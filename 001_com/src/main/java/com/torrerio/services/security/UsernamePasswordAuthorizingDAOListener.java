/*
 * Callback interface with a single no-argument method, updated, returning nothing.
 */
package com.torrerio.services.security;

public interface UsernamePasswordAuthorizingDAOListener {

	void updated();
}
