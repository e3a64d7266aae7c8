/*
 * Stand-in for GeoTools (GT 19 era) JDBC data stores, which no reachable registry serves. Written
 * from the server's callers: tables are read and written through JDBC (the PostgreSQL driver for
 * PostGIS, sqlite-jdbc for GeoPackage); queries are evaluated on the rows read.
 */
package org.geotools.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.Query;
import org.geotools.data.ResourceInfo;
import org.geotools.data.Transaction;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.collection.QueryEvaluator;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.data.simple.SimpleFeatureStore;
import org.geotools.factory.Hints;
import org.geotools.feature.FeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.NameImpl;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.filter.identity.FeatureIdImpl;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.feature.type.Name;
import org.opengis.filter.Filter;
import org.opengis.filter.identity.FeatureId;

/**
 * One table of a {@link JDBCDataStore}. Features are the rows, their id the table name and the
 * primary key ("roads.7"); queries run on the rows read; changes go to the table by that key.
 */
public class JDBCFeatureStore implements SimpleFeatureStore {
	private final JDBCDataStore store;
	private final SimpleFeatureType schema;
	private Transaction transaction = Transaction.AUTO_COMMIT;

	public JDBCFeatureStore(JDBCDataStore store, SimpleFeatureType schema) {
		this.store = store;
		this.schema = schema;
	}

	@Override
	public JDBCDataStore getDataStore() {
		return store;
	}

	private String table() {
		return schema.getTypeName();
	}

	private SQLDialect dialect() {
		return store.getSQLDialect();
	}

	private int srid() {
		GeometryDescriptor geometry = schema.getGeometryDescriptor();
		if (geometry == null || geometry.getCoordinateReferenceSystem() == null) {
			return 0;
		}
		try {
			Integer code = org.geotools.referencing.CRS.lookupEpsgCode(geometry.getCoordinateReferenceSystem(), false);
			return code == null ? 0 : code;
		} catch (Exception e) {
			return 0;
		}
	}

	/** Every row of the table as a feature. */
	List<SimpleFeature> readAll() throws IOException {
		Connection cx = store.getConnection(transaction);
		try {
			String key = store.primaryKey(cx, table());
			StringBuilder sql = new StringBuilder("SELECT ");
			sql.append(key == null ? "NULL" : dialect().quote(key));
			for (AttributeDescriptor descriptor : schema.getAttributeDescriptors()) {
				String column = dialect().quote(descriptor.getLocalName());
				sql.append(", ").append(descriptor instanceof GeometryDescriptor ? dialect().selectGeometry(column) : column);
			}
			sql.append(" FROM ").append(dialect().table(table()));
			List<SimpleFeature> features = new ArrayList<SimpleFeature>();
			try (Statement statement = cx.createStatement(); ResultSet rs = statement.executeQuery(sql.toString())) {
				int row = 0;
				while (rs.next()) {
					row++;
					Object[] values = new Object[schema.getAttributeCount()];
					for (int i = 0; i < values.length; i++) {
						AttributeDescriptor descriptor = schema.getDescriptor(i);
						if (descriptor instanceof GeometryDescriptor) {
							byte[] bytes = rs.getBytes(i + 2);
							values[i] = bytes == null ? null : dialect().decodeGeometry(bytes);
						} else {
							values[i] = JDBCDataStore.convert(rs.getObject(i + 2), descriptor.getType().getBinding());
						}
					}
					Object id = rs.getObject(1);
					features.add(SimpleFeatureBuilder.build(schema, values, table() + "." + (id == null ? row : id)));
				}
			}
			return features;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			store.release(cx, transaction);
		}
	}

	@Override
	public Name getName() {
		return new NameImpl(table());
	}

	@Override
	public ResourceInfo getInfo() {
		String description;
		Connection cx = null;
		try {
			cx = store.getConnection(transaction);
			description = dialect().getDescription(cx, table());
		} catch (IOException | SQLException e) {
			description = null;
		} finally {
			if (cx != null) {
				store.release(cx, transaction);
			}
		}
		final String text = description;
		return new ResourceInfo() {
			@Override
			public String getName() {
				return table();
			}

			@Override
			public String getTitle() {
				return table();
			}

			@Override
			public String getDescription() {
				return text;
			}
		};
	}

	@Override
	public SimpleFeatureType getSchema() {
		return schema;
	}

	@Override
	public ReferencedEnvelope getBounds() throws IOException {
		return getBounds(Query.ALL);
	}

	@Override
	public ReferencedEnvelope getBounds(Query query) throws IOException {
		ReferencedEnvelope bounds = new ReferencedEnvelope(schema.getCoordinateReferenceSystem());
		// GeoTools asks the database for the extent where the dialect can; this stub reads every
		// row and unions the envelopes.
		for (SimpleFeature feature : QueryEvaluator.select(readAll(), query)) {
			Object geometry = feature.getDefaultGeometry();
			if (geometry instanceof Geometry) {
				bounds.expandToInclude(((Geometry) geometry).getEnvelopeInternal());
			}
		}
		return bounds;
	}

	@Override
	public int getCount(Query query) throws IOException {
		// GeoTools runs a COUNT query in the database; here every row is read, filtered and then
		// counted.
		return QueryEvaluator.select(readAll(), query).size();
	}

	@Override
	public SimpleFeatureCollection getFeatures() throws IOException {
		return getFeatures(Query.ALL);
	}

	@Override
	public SimpleFeatureCollection getFeatures(Filter filter) throws IOException {
		return getFeatures(new Query(table(), filter));
	}

	@Override
	public SimpleFeatureCollection getFeatures(Query query) throws IOException {
		// Unlike GeoTools, which turns the query into SQL and reads rows only as the collection is
		// iterated, this stub reads every row up front and filters them in memory.
		List<SimpleFeature> features = QueryEvaluator.select(readAll(), query);
		SimpleFeatureType type = query == null || query.getPropertyNames() == null ? schema : QueryEvaluator.retype(schema, query.getPropertyNames());
		return new ListFeatureCollection(type, features);
	}

	@Override
	public List<FeatureId> addFeatures(FeatureCollection<SimpleFeatureType, SimpleFeature> collection) throws IOException {
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		try (FeatureIterator<SimpleFeature> iterator = collection.features()) {
			while (iterator.hasNext()) {
				features.add(iterator.next());
			}
		}
		return insert(features);
	}

	/** Inserts the features; a feature whose user data asks it keeps its own id as the key. */
	List<FeatureId> insert(List<SimpleFeature> features) throws IOException {
		Connection cx = store.getConnection(transaction);
		List<FeatureId> ids = new ArrayList<FeatureId>();
		try {
			String key = store.primaryKey(cx, table());
			for (SimpleFeature feature : features) {
				boolean providedId = key != null && Boolean.TRUE.equals(feature.getUserData().get(Hints.USE_PROVIDED_FID)) && feature.getID() != null;
				List<String> columns = new ArrayList<String>();
				List<String> marks = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				if (providedId) {
					String id = feature.getID();
					columns.add(dialect().quote(key));
					marks.add("?");
					values.add(id.startsWith(table() + ".") ? id.substring(table().length() + 1) : id);
				}
				for (AttributeDescriptor descriptor : schema.getAttributeDescriptors()) {
					Object value = feature.getAttribute(descriptor.getLocalName());
					columns.add(dialect().quote(descriptor.getLocalName()));
					if (descriptor instanceof GeometryDescriptor) {
						marks.add(value == null ? "?" : dialect().insertGeometry(srid()));
						values.add(value == null ? null : dialect().encodeGeometry((Geometry) value, srid()));
					} else {
						marks.add("?");
						values.add(JDBCDataStore.convert(value, descriptor.getType().getBinding()));
					}
				}
				String sql = "INSERT INTO " + dialect().table(table()) + " (" + String.join(", ", columns) + ") VALUES (" + String.join(", ", marks) + ")";
				try (PreparedStatement statement = cx.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
					bind(statement, values);
					statement.executeUpdate();
					Object id = null;
					if (providedId) {
						id = values.get(0);
					} else {
						try (ResultSet keys = statement.getGeneratedKeys()) {
							if (keys != null && keys.next()) {
								id = key == null ? keys.getObject(1) : keyValue(keys, key);
							}
						}
					}
					ids.add(new FeatureIdImpl(table() + "." + id));
				}
			}
			return ids;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			store.release(cx, transaction);
		}
	}

	private static Object keyValue(ResultSet keys, String key) throws SQLException {
		try {
			return keys.getObject(key);
		} catch (SQLException e) {
			return keys.getObject(1);
		}
	}

	private static void bind(PreparedStatement statement, List<Object> values) throws SQLException {
		for (int i = 0; i < values.size(); i++) {
			Object value = values.get(i);
			if (value instanceof java.util.Date && !(value instanceof java.sql.Date) && !(value instanceof java.sql.Timestamp)) {
				value = new java.sql.Timestamp(((java.util.Date) value).getTime());
			}
			statement.setObject(i + 1, value);
		}
	}

	/** The keys of the rows the filter selects. */
	private List<Object> keys(Filter filter) throws IOException {
		List<Object> keys = new ArrayList<Object>();
		// GeoTools deletes and updates through a WHERE clause built from the filter; this stub
		// first reads the matching rows and then changes them one key at a time.
		for (SimpleFeature feature : QueryEvaluator.select(readAll(), new Query(table(), filter))) {
			String id = feature.getID();
			keys.add(id.substring(id.lastIndexOf('.') + 1));
		}
		return keys;
	}

	@Override
	public void removeFeatures(Filter filter) throws IOException {
		List<Object> keys = keys(filter);
		Connection cx = store.getConnection(transaction);
		try {
			String key = store.primaryKey(cx, table());
			if (key == null) {
				throw new IOException("The table " + table() + " has no primary key to delete by");
			}
			try (PreparedStatement statement = cx.prepareStatement("DELETE FROM " + dialect().table(table()) + " WHERE " + dialect().quote(key) + " = ?")) {
				for (Object value : keys) {
					statement.setObject(1, value, keyType(value));
					statement.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			store.release(cx, transaction);
		}
	}

	private static int keyType(Object key) {
		return String.valueOf(key).matches("-?\\d+") ? java.sql.Types.BIGINT : java.sql.Types.VARCHAR;
	}

	@Override
	public void modifyFeatures(String name, Object value, Filter filter) throws IOException {
		modifyFeatures(new String[] { name }, new Object[] { value }, filter);
	}

	@Override
	public void modifyFeatures(String[] names, Object[] values, Filter filter) throws IOException {
		List<Object> keys = keys(filter);
		Connection cx = store.getConnection(transaction);
		try {
			String key = store.primaryKey(cx, table());
			if (key == null) {
				throw new IOException("The table " + table() + " has no primary key to update by");
			}
			List<String> sets = new ArrayList<String>();
			List<Object> bound = new ArrayList<Object>();
			for (int i = 0; i < names.length; i++) {
				AttributeDescriptor descriptor = schema.getDescriptor(names[i]);
				if (descriptor == null) {
					throw new IOException("No attribute " + names[i] + " in " + table());
				}
				if (descriptor instanceof GeometryDescriptor) {
					sets.add(dialect().quote(names[i]) + " = " + (values[i] == null ? "?" : dialect().insertGeometry(srid())));
					bound.add(values[i] == null ? null : dialect().encodeGeometry((Geometry) values[i], srid()));
				} else {
					sets.add(dialect().quote(names[i]) + " = ?");
					bound.add(JDBCDataStore.convert(values[i], descriptor.getType().getBinding()));
				}
			}
			String sql = "UPDATE " + dialect().table(table()) + " SET " + String.join(", ", sets) + " WHERE " + dialect().quote(key) + " = ?";
			try (PreparedStatement statement = cx.prepareStatement(sql)) {
				for (Object value : keys) {
					bind(statement, bound);
					statement.setObject(bound.size() + 1, value, keyType(value));
					statement.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		} finally {
			store.release(cx, transaction);
		}
	}

	@Override
	public void setTransaction(Transaction transaction) {
		this.transaction = transaction == null ? Transaction.AUTO_COMMIT : transaction;
	}

	@Override
	public Transaction getTransaction() {
		return transaction;
	}
}
