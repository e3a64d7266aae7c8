package com.torrerio.mapping;

/**
 * Stand-in for the native engine's Java API: engine work goes through PLUGIN_NAMENative.
 */
public class PLUGIN_NAME extends com.torrerio.data.InternalHandleDisposable {

	public PLUGIN_NAME() {
	}
}
