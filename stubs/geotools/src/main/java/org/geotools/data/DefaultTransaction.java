/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class DefaultTransaction implements Transaction {
	private final String handle;
	private final Map<Object, State> states = new LinkedHashMap<Object, State>();

	public DefaultTransaction() {
		this("Transaction");
	}

	public DefaultTransaction(String handle) {
		this.handle = handle;
	}

	public String getHandle() {
		return handle;
	}

	@Override
	public void putState(Object key, State state) {
		// This overwrites a key that is already set, while GeoTools throws when the key already
		// holds another state.
		states.put(key, state);
	}

	@Override
	public State getState(Object key) {
		return states.get(key);
	}

	@Override
	public void commit() throws IOException {
		for (State state : states.values()) {
			state.commit();
		}
	}

	@Override
	public void rollback() throws IOException {
		for (State state : states.values()) {
			state.rollback();
		}
	}

	@Override
	public void close() {
		for (State state : states.values()) {
			state.close();
		}
		states.clear();
	}
}
