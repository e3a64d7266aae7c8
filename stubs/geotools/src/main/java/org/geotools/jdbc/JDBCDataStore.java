/*
 * Stand-in for GeoTools (GT 19 era) JDBC data stores, which no reachable registry serves. Written
 * from the server's callers: tables are read and written through JDBC (the PostgreSQL driver for
 * PostGIS, sqlite-jdbc for GeoPackage); queries are evaluated on the rows read.
 */
package org.geotools.jdbc;

import java.io.Closeable;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.sql.DataSource;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureWriter;
import org.geotools.data.ServiceInfo;
import org.geotools.data.Transaction;
import org.geotools.feature.NameImpl;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.filter.IsLessThenOrEqualToImpl;
import org.geotools.filter.LiteralExpressionImpl;
import org.geotools.filter.expression.Converter;
import org.geotools.geometry.jts.Geometries;
import org.geotools.referencing.CRS;
import org.opengis.feature.FeatureFactory;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** The feature tables of a database, read through a {@link SQLDialect}. */
public class JDBCDataStore implements DataStore {
	private DataSource dataSource;
	private SQLDialect dialect;
	private String databaseSchema;
	private FeatureFactory featureFactory;
	private Closeable owner;

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setSQLDialect(SQLDialect dialect) {
		this.dialect = dialect;
	}

	public SQLDialect getSQLDialect() {
		return dialect;
	}

	public void setDatabaseSchema(String databaseSchema) {
		this.databaseSchema = databaseSchema;
	}

	public String getDatabaseSchema() {
		return databaseSchema;
	}

	public void setFeatureFactory(FeatureFactory featureFactory) {
		this.featureFactory = featureFactory;
	}

	public FeatureFactory getFeatureFactory() {
		return featureFactory;
	}

	/** What dispose closes besides the connections: the GeoPackage a finder opened. */
	public void setOwner(Closeable owner) {
		this.owner = owner;
	}

	public Connection getConnection(Transaction transaction) throws IOException {
		try {
			if (transaction == null || transaction == Transaction.AUTO_COMMIT) {
				return dataSource.getConnection();
			}
			ConnectionState state = (ConnectionState) transaction.getState(this);
			if (state == null) {
				Connection cx = dataSource.getConnection();
				cx.setAutoCommit(false);
				state = new ConnectionState(cx);
				transaction.putState(this, state);
			}
			return state.connection;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	void release(Connection cx, Transaction transaction) {
		if (transaction == null || transaction == Transaction.AUTO_COMMIT) {
			try {
				cx.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
	}

	private static final class ConnectionState implements Transaction.State {
		private final Connection connection;

		ConnectionState(Connection connection) {
			this.connection = connection;
		}

		@Override
		public void commit() throws IOException {
			try {
				connection.commit();
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public void rollback() throws IOException {
			try {
				connection.rollback();
			} catch (SQLException e) {
				throw new IOException(e.getMessage(), e);
			}
		}

		@Override
		public void close() {
			try {
				connection.close();
			} catch (SQLException e) {
				// closing anyway
			}
		}
	}

	@Override
	public ServiceInfo getInfo() {
		return new ServiceInfo() {
			@Override
			public String getTitle() {
				return databaseSchema;
			}

			@Override
			public String getDescription() {
				return null;
			}
		};
	}

	@Override
	public String[] getTypeNames() throws IOException {
		Connection cx = getConnection(Transaction.AUTO_COMMIT);
		try {
			return dialect.getTypeNames(cx).toArray(new String[0]);
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			release(cx, Transaction.AUTO_COMMIT);
		}
	}

	@Override
	public List<Name> getNames() throws IOException {
		List<Name> names = new ArrayList<Name>();
		for (String typeName : getTypeNames()) {
			names.add(new NameImpl(typeName));
		}
		return names;
	}

	/** The primary key column of a table, or null. */
	String primaryKey(Connection cx, String table) throws SQLException {
		DatabaseMetaData metaData = cx.getMetaData();
		try (ResultSet keys = metaData.getPrimaryKeys(null, databaseSchema, table)) {
			if (keys.next()) {
				return keys.getString("COLUMN_NAME");
			}
		}
		return null;
	}

	@Override
	public SimpleFeatureType getSchema(String typeName) throws IOException {
		Connection cx = getConnection(Transaction.AUTO_COMMIT);
		try {
			if (!dialect.getTypeNames(cx).contains(typeName)) {
				throw new IOException("Schema \"" + typeName + "\" does not exist");
			}
			SQLDialect.GeometryColumn geometry = dialect.getGeometryColumn(cx, typeName);
			String key = primaryKey(cx, typeName);
			SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
			builder.setName(typeName);
			CoordinateReferenceSystem crs = null;
			if (geometry != null && geometry.srid > 0) {
				try {
					crs = CRS.decode("EPSG:" + geometry.srid, true);
				} catch (Exception e) {
					crs = null;
				}
			}
			builder.setCRS(crs);
			try (Statement statement = cx.createStatement();
					ResultSet rs = statement.executeQuery("SELECT * FROM " + dialect.table(typeName) + " WHERE 1 = 0")) {
				ResultSetMetaData metaData = rs.getMetaData();
				for (int i = 1; i <= metaData.getColumnCount(); i++) {
					String column = metaData.getColumnName(i);
					if (column.equals(key)) {
						continue;
					}
					if (geometry != null && column.equals(geometry.name)) {
						Geometries type = Geometries.getForName(geometry.type);
						builder.add(column, type == null ? org.locationtech.jts.geom.Geometry.class : type.getBinding(), crs);
						continue;
					}
					Class<?> binding = binding(metaData.getColumnType(i), metaData.getColumnTypeName(i));
					List<Filter> restrictions = Collections.emptyList();
					int size = metaData.getPrecision(i);
					if (binding == String.class && size > 0 && size < Integer.MAX_VALUE) {
						restrictions = Collections.<Filter>singletonList(
								new IsLessThenOrEqualToImpl(new LiteralExpressionImpl("length"), new LiteralExpressionImpl(size)));
					}
					AttributeDescriptor descriptor = SimpleFeatureTypeBuilder.descriptor(column, binding, null, restrictions);
					builder.add(descriptor);
				}
			}
			return builder.buildFeatureType();
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			release(cx, Transaction.AUTO_COMMIT);
		}
	}

	/**
	 * NUMERIC and DECIMAL give Double here, and REAL gives Double too, while GeoTools maps the
	 * first two to BigDecimal and REAL to Float.
	 */
	static Class<?> binding(int sqlType, String typeName) {
		switch (sqlType) {
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return Integer.class;
		case Types.BIGINT:
			return Long.class;
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
		case Types.NUMERIC:
		case Types.DECIMAL:
			return Double.class;
		case Types.BIT:
		case Types.BOOLEAN:
			return Boolean.class;
		case Types.DATE:
			return java.sql.Date.class;
		case Types.TIME:
			return java.sql.Time.class;
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return java.sql.Timestamp.class;
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return byte[].class;
		default:
			String lower = typeName == null ? "" : typeName.toLowerCase(Locale.ROOT);
			if (lower.startsWith("int") || lower.equals("mediumint")) {
				return lower.contains("8") || lower.equals("integer64") ? Long.class : Integer.class;
			}
			if (lower.startsWith("double") || lower.startsWith("real") || lower.startsWith("float")) {
				return Double.class;
			}
			if (lower.startsWith("datetime") || lower.startsWith("timestamp")) {
				return java.sql.Timestamp.class;
			}
			if (lower.equals("date")) {
				return java.sql.Date.class;
			}
			if (lower.equals("blob")) {
				return byte[].class;
			}
			return String.class;
		}
	}

	static Object convert(Object value, Class<?> binding) {
		if (value == null || binding.isInstance(value)) {
			return value;
		}
		if (binding == java.sql.Timestamp.class || binding == java.sql.Date.class) {
			if (value instanceof java.util.Date) {
				return binding == java.sql.Date.class ? new java.sql.Date(((java.util.Date) value).getTime())
						: new java.sql.Timestamp(((java.util.Date) value).getTime());
			}
			if (value instanceof Number) {
				return new java.sql.Timestamp(((Number) value).longValue());
			}
			try {
				String text = String.valueOf(value).replace('T', ' ').replace("Z", "");
				return binding == java.sql.Date.class ? java.sql.Date.valueOf(text.substring(0, 10))
						: java.sql.Timestamp.valueOf(text.length() == 10 ? text + " 00:00:00" : text);
			} catch (IllegalArgumentException e) {
				return value;
			}
		}
		Object converted = Converter.convert(value, binding);
		return converted == null ? value : converted;
	}

	@Override
	public JDBCFeatureStore getFeatureSource(String typeName) throws IOException {
		return new JDBCFeatureStore(this, getSchema(typeName));
	}

	@Override
	public JDBCFeatureStore getFeatureSource(Name typeName) throws IOException {
		return getFeatureSource(typeName.getLocalPart());
	}

	@Override
	public void createSchema(SimpleFeatureType featureType) throws IOException {
		Connection cx = getConnection(Transaction.AUTO_COMMIT);
		try {
			dialect.createTable(cx, featureType);
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			release(cx, Transaction.AUTO_COMMIT);
		}
	}

	@Override
	public void removeSchema(String typeName) throws IOException {
		Connection cx = getConnection(Transaction.AUTO_COMMIT);
		try {
			dialect.dropTable(cx, typeName);
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			release(cx, Transaction.AUTO_COMMIT);
		}
	}

	/** Appends: each next() gives a new empty feature, written by write(). */
	@Override
	public FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriterAppend(String typeName, final Transaction transaction)
			throws IOException {
		final JDBCFeatureStore store = getFeatureSource(typeName);
		store.setTransaction(transaction);
		return new FeatureWriter<SimpleFeatureType, SimpleFeature>() {
			private SimpleFeature current;

			@Override
			public SimpleFeatureType getFeatureType() {
				return store.getSchema();
			}

			@Override
			public SimpleFeature next() {
				current = org.geotools.feature.simple.SimpleFeatureBuilder.build(store.getSchema(), new Object[0], null);
				return current;
			}

			@Override
			public void remove() {
				current = null;
			}

			@Override
			public void write() throws IOException {
				if (current != null) {
					store.insert(java.util.Collections.singletonList(current));
					current = null;
				}
			}

			@Override
			public boolean hasNext() {
				return false;
			}

			@Override
			public void close() {
			}
		};
	}

	@Override
	public void dispose() {
		if (owner != null) {
			try {
				owner.close();
			} catch (IOException e) {
				// disposing anyway
			}
		}
	}
}
