/*
 * Stand-in for GeoTools (GT 19 era) shapefile support, which no reachable registry serves. Written
 * from the server's callers: the shapefile (.shp, .shx, .dbf, .prj) is read and written here,
 * after the published ESRI and dBASE layouts, its geometries as JTS geometries.
 */
package org.geotools.data.shapefile;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.geotools.data.DataStore;
import org.geotools.data.FeatureWriter;
import org.geotools.data.ServiceInfo;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.files.ShpFileType;
import org.geotools.feature.NameImpl;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.Name;

/** One shapefile, a store of one feature type named after the file. */
public class ShapefileDataStore implements DataStore {
	private final File shpFile;
	private Charset charset = Charset.forName("ISO-8859-1");

	public ShapefileDataStore(URL url) {
		try {
			this.shpFile = new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public File getFile() {
		return shpFile;
	}

	public Charset getCharset() {
		return charset;
	}

	public void setCharset(Charset charset) {
		this.charset = charset;
	}

	String typeName() {
		String name = shpFile.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	@Override
	public ServiceInfo getInfo() {
		return new ServiceInfo() {
			@Override
			public String getTitle() {
				return typeName();
			}

			@Override
			public String getDescription() {
				return null;
			}
		};
	}

	@Override
	public String[] getTypeNames() {
		return new String[] { typeName() };
	}

	@Override
	public List<Name> getNames() {
		return Collections.<Name>singletonList(new NameImpl(typeName()));
	}

	@Override
	public SimpleFeatureType getSchema(String typeName) throws IOException {
		check(typeName);
		return ShapefileFormat.readSchema(shpFile, typeName());
	}

	public SimpleFeatureType getSchema() throws IOException {
		return getSchema(typeName());
	}

	private void check(String typeName) throws IOException {
		if (!typeName().equals(typeName)) {
			throw new IOException("No type " + typeName + " in " + shpFile);
		}
	}

	/** The features of the file, ids "typename.n" by record. */
	List<SimpleFeature> readAll() throws IOException {
		SimpleFeatureType schema = getSchema();
		List<Geometry> geometries = ShapefileFormat.readGeometries(ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath())));
		File dbfFile = ShpFileType.DBF.sibling(shpFile);
		List<Object[]> records = new ArrayList<Object[]>();
		List<Integer> recordNumbers = new ArrayList<Integer>();
		if (dbfFile.exists()) {
			ByteBuffer dbf = ByteBuffer.wrap(Files.readAllBytes(dbfFile.toPath()));
			records = ShapefileFormat.readRecords(dbf, ShapefileFormat.readFields(dbf), charset, recordNumbers);
		} else {
			for (int i = 0; i < geometries.size(); i++) {
				records.add(new Object[0]);
				recordNumbers.add(i);
			}
		}
		List<SimpleFeature> features = new ArrayList<SimpleFeature>();
		for (int i = 0; i < records.size(); i++) {
			int number = recordNumbers.get(i);
			Object[] values = new Object[schema.getAttributeCount()];
			values[0] = number < geometries.size() ? geometries.get(number) : null;
			System.arraycopy(records.get(i), 0, values, 1, Math.min(records.get(i).length, values.length - 1));
			features.add(SimpleFeatureBuilder.build(schema, values, typeName() + "." + (number + 1)));
		}
		return features;
	}

	void writeAll(SimpleFeatureType schema, List<SimpleFeature> features) throws IOException {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (SimpleFeature feature : features) {
			Object[] row = new Object[schema.getAttributeCount()];
			for (int i = 0; i < row.length; i++) {
				row[i] = feature.getAttribute(schema.getDescriptor(i).getLocalName());
			}
			rows.add(row);
		}
		ShapefileFormat.write(shpFile, schema, rows, charset);
	}

	public ShapefileFeatureStore getFeatureSource() throws IOException {
		return new ShapefileFeatureStore(this, getSchema());
	}

	@Override
	public ShapefileFeatureStore getFeatureSource(String typeName) throws IOException {
		check(typeName);
		return getFeatureSource();
	}

	@Override
	public ShapefileFeatureStore getFeatureSource(Name typeName) throws IOException {
		return getFeatureSource(typeName.getLocalPart());
	}

	/** Writes an empty shapefile of the type (its geometry first, then its other attributes). */
	@Override
	public void createSchema(SimpleFeatureType featureType) throws IOException {
		ShapefileFormat.write(shpFile, featureType, Collections.<Object[]>emptyList(), charset);
	}

	@Override
	public void removeSchema(String typeName) throws IOException {
		check(typeName);
		for (ShpFileType type : ShpFileType.values()) {
			Files.deleteIfExists(type.sibling(shpFile).toPath());
		}
	}

	/**
	 * The transaction is ignored, and close does nothing: each write() rewrites all the files at
	 * once. In GeoTools, changes made under a transaction other than AUTO_COMMIT wait until it
	 * commits.
	 */
	@Override
	public FeatureWriter<SimpleFeatureType, SimpleFeature> getFeatureWriterAppend(String typeName, Transaction transaction) throws IOException {
		final ShapefileFeatureStore store = getFeatureSource(typeName);
		return new FeatureWriter<SimpleFeatureType, SimpleFeature>() {
			private SimpleFeature current;

			@Override
			public SimpleFeatureType getFeatureType() {
				return store.getSchema();
			}

			@Override
			public SimpleFeature next() {
				current = SimpleFeatureBuilder.build(store.getSchema(), new Object[0], null);
				return current;
			}

			@Override
			public void remove() {
				current = null;
			}

			@Override
			public void write() throws IOException {
				if (current != null) {
					store.append(Collections.singletonList(current));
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
	}
}
