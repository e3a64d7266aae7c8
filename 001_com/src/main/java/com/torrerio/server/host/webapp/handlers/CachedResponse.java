/*
 * Pairs a copied HTTP response with the cache support object it came from; dispose notifies that
 * cache of the removal, and does nothing when the cache is null.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.ServerCacheSupport;
import com.torrerio.services.components.spi.Disposable;

import java.io.Serializable;

class CachedResponse implements Disposable, Serializable {
	private static final long serialVersionUID = -1576388716879833514L;

	public HttpResponse response;
	
	public ServerCacheSupport cache;
	
	public CachedResponse(HttpResponse response, ServerCacheSupport cache) {
		this.response = response;
		this.cache = cache;
	}

	@Override
	public void dispose() {
		if (cache != null) {
			cache.notifyCacheRemoved();
		}
	}
}
