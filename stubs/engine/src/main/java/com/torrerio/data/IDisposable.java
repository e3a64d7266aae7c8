package com.torrerio.data;

/**
 * Stand-in for the native engine's Java API: an object that holds native resources to release.
 */
public interface IDisposable {
	void dispose();
}
