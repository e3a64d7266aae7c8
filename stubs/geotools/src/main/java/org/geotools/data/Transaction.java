/*
 * Stand-in for the GeoTools (GT 19 era) data access API, which no reachable registry serves.
 * Written from the server's callers: only the members they use.
 */
package org.geotools.data;

import java.io.Closeable;
import java.io.IOException;

/** A unit of work over stores: changes made under it are committed or rolled back together. */
public interface Transaction extends Closeable {
	/** Each change is committed as it is made. */
	Transaction AUTO_COMMIT = new AutoCommitTransaction();

	/** A state a store keeps in the transaction, such as its connection. */
	interface State {
		void commit() throws IOException;

		void rollback() throws IOException;

		void close();
	}

	void putState(Object key, State state);

	State getState(Object key);

	void commit() throws IOException;

	void rollback() throws IOException;

	@Override
	void close();

	final class AutoCommitTransaction implements Transaction {
		@Override
		public void putState(Object key, State state) {
			throw new UnsupportedOperationException("AUTO_COMMIT keeps no state");
		}

		@Override
		public State getState(Object key) {
			return null;
		}

		@Override
		public void commit() {
		}

		@Override
		public void rollback() {
		}

		@Override
		public void close() {
		}
	}
}
