/*
 * Stand-in for GeoTools (GT 19 era), which no reachable registry serves. Written from the
 * server's callers: only the members they use.
 */
package org.geotools.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class SqlUtil {
	private static final Logger LOGGER = Logger.getLogger("org.geotools.sql");

	private SqlUtil() {
	}

	public static PreparedStatementBuilder prepare(Connection connection, String sql) throws SQLException {
		return new PreparedStatementBuilder(connection.prepareStatement(sql), sql);
	}

	/** Binds the values of a prepared statement in order. */
	public static final class PreparedStatementBuilder {
		private final PreparedStatement statement;
		private final String sql;
		private final StringBuilder values = new StringBuilder();
		private int index = 1;

		PreparedStatementBuilder(PreparedStatement statement, String sql) {
			this.statement = statement;
			this.sql = sql;
		}

		public PreparedStatementBuilder set(Object value) throws SQLException {
			statement.setObject(index++, value);
			values.append(values.length() == 0 ? "" : ", ").append(value instanceof byte[] ? "byte[" + ((byte[]) value).length + "]" : value);
			return this;
		}

		public PreparedStatementBuilder log(Level level) {
			LOGGER.log(level, "{0} [{1}]", new Object[] { sql, values });
			return this;
		}

		public PreparedStatement statement() {
			return statement;
		}
	}
}
