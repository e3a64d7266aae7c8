/*
 * Stand-in for GeoTools (GT 19 era) shapefile support, which no reachable registry serves. Written
 * from the server's callers: the shapefile (.shp, .shx, .dbf, .prj) is read and written here,
 * after the published ESRI and dBASE layouts, its geometries as JTS geometries.
 */
package org.geotools.data.shapefile;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.geotools.data.shapefile.files.ShpFileType;
import org.geotools.feature.FeatureTypes;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.geotools.referencing.CRS;
import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;
import org.opengis.feature.type.GeometryDescriptor;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/** Reads and writes the files of a shapefile: geometries (.shp, .shx), attributes (.dbf), system (.prj). */
final class ShapefileFormat {
	static final int NULL = 0;
	static final int POINT = 1;
	static final int POLYLINE = 3;
	static final int POLYGON = 5;
	static final int MULTIPOINT = 8;
	private static final GeometryFactory FACTORY = new GeometryFactory();

	private ShapefileFormat() {
	}

	/** A dBASE field: name, type (C, N, F, L, D), length and decimals. */
	static final class Field {
		final String name;
		final char type;
		final int length;
		final int decimals;

		Field(String name, char type, int length, int decimals) {
			this.name = name;
			this.type = type;
			this.length = length;
			this.decimals = decimals;
		}

		Class<?> binding() {
			switch (type) {
			case 'N':
			case 'F':
				return decimals > 0 ? Double.class : length < 10 ? Integer.class : length < 19 ? Long.class : BigDecimal.class;
			case 'L':
				return Boolean.class;
			case 'D':
				return Date.class;
			default:
				return String.class;
			}
		}
	}

	static int shapeType(ByteBuffer shp) {
		return shp.order(ByteOrder.LITTLE_ENDIAN).getInt(32);
	}

	static List<Field> readFields(ByteBuffer dbf) {
		dbf.order(ByteOrder.LITTLE_ENDIAN);
		int headerLength = dbf.getShort(8) & 0xFFFF;
		List<Field> fields = new ArrayList<Field>();
		for (int offset = 32; offset + 32 <= headerLength && dbf.get(offset) != 0x0D; offset += 32) {
			byte[] nameBytes = new byte[11];
			dbf.position(offset);
			dbf.get(nameBytes);
			int end = 0;
			while (end < 11 && nameBytes[end] != 0) {
				end++;
			}
			String name = new String(nameBytes, 0, end, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
			fields.add(new Field(name, (char) dbf.get(offset + 11), dbf.get(offset + 16) & 0xFF, dbf.get(offset + 17) & 0xFF));
		}
		return fields;
	}

	/** The feature type of a shapefile: its attributes from the .dbf, its geometry from the .shp, its system from the .prj. */
	static SimpleFeatureType readSchema(java.io.File shpFile, String typeName) throws IOException {
		ByteBuffer shp = ByteBuffer.wrap(Files.readAllBytes(shpFile.toPath()));
		java.io.File dbfFile = ShpFileType.DBF.sibling(shpFile);
		java.io.File prjFile = ShpFileType.PRJ.sibling(shpFile);
		CoordinateReferenceSystem crs = null;
		if (prjFile.exists()) {
			try {
				crs = CRS.parseWKT(new String(Files.readAllBytes(prjFile.toPath()), java.nio.charset.StandardCharsets.ISO_8859_1).trim());
			} catch (Exception e) {
				crs = null;
			}
		}
		SimpleFeatureTypeBuilder builder = new SimpleFeatureTypeBuilder();
		builder.setName(typeName);
		builder.setCRS(crs);
		builder.add("the_geom", binding(shapeType(shp)), crs);
		if (dbfFile.exists()) {
			for (Field field : readFields(ByteBuffer.wrap(Files.readAllBytes(dbfFile.toPath())))) {
				List<org.opengis.filter.Filter> restrictions = new ArrayList<org.opengis.filter.Filter>();
				if (field.type == 'C') {
					restrictions.add(new org.geotools.filter.IsLessThenOrEqualToImpl(new org.geotools.filter.LiteralExpressionImpl("length"),
							new org.geotools.filter.LiteralExpressionImpl(field.length)));
				}
				builder.add(SimpleFeatureTypeBuilder.descriptor(field.name, field.binding(), null, restrictions));
			}
		}
		return builder.buildFeatureType();
	}

	private static Class<? extends Geometry> binding(int shapeType) {
		switch (shapeType % 10) {
		case POINT:
			return Point.class;
		case POLYLINE:
			return MultiLineString.class;
		case POLYGON:
			return MultiPolygon.class;
		case MULTIPOINT:
			return MultiPoint.class;
		default:
			return Geometry.class;
		}
	}

	/** The geometries of the .shp file, in record order (null for null shapes). */
	static List<Geometry> readGeometries(ByteBuffer shp) {
		List<Geometry> geometries = new ArrayList<Geometry>();
		int fileLength = shp.order(ByteOrder.BIG_ENDIAN).getInt(24) * 2;
		int position = 100;
		while (position + 8 <= Math.min(fileLength, shp.limit())) {
			int contentLength = shp.order(ByteOrder.BIG_ENDIAN).getInt(position + 4) * 2;
			shp.order(ByteOrder.LITTLE_ENDIAN);
			shp.position(position + 8);
			geometries.add(readShape(shp));
			position += 8 + contentLength;
		}
		return geometries;
	}

	/**
	 * Only X and Y are read. For the Z and M variants, whose type codes reduce to the base ones by
	 * the remainder, the extra values are skipped. GeoTools instead reads Z into the coordinates.
	 */
	private static Geometry readShape(ByteBuffer shp) {
		int type = shp.getInt();
		int base = type % 10;
		if (type == NULL) {
			return null;
		}
		if (base == POINT) {
			return FACTORY.createPoint(new Coordinate(shp.getDouble(), shp.getDouble()));
		}
		shp.position(shp.position() + 32);
		if (base == MULTIPOINT) {
			int count = shp.getInt();
			Coordinate[] points = new Coordinate[count];
			for (int i = 0; i < count; i++) {
				points[i] = new Coordinate(shp.getDouble(), shp.getDouble());
			}
			return FACTORY.createMultiPointFromCoords(points);
		}
		int partCount = shp.getInt();
		int pointCount = shp.getInt();
		int[] parts = new int[partCount + 1];
		for (int i = 0; i < partCount; i++) {
			parts[i] = shp.getInt();
		}
		parts[partCount] = pointCount;
		Coordinate[] coordinates = new Coordinate[pointCount];
		for (int i = 0; i < pointCount; i++) {
			coordinates[i] = new Coordinate(shp.getDouble(), shp.getDouble());
		}
		List<Coordinate[]> rings = new ArrayList<Coordinate[]>();
		for (int i = 0; i < partCount; i++) {
			Coordinate[] ring = new Coordinate[parts[i + 1] - parts[i]];
			System.arraycopy(coordinates, parts[i], ring, 0, ring.length);
			rings.add(ring);
		}
		if (base == POLYLINE) {
			LineString[] lines = new LineString[rings.size()];
			for (int i = 0; i < lines.length; i++) {
				lines[i] = FACTORY.createLineString(rings.get(i));
			}
			return FACTORY.createMultiLineString(lines);
		}
		return polygons(rings);
	}

	/** Clockwise rings are shells; each counter-clockwise ring is a hole of the shell that holds it. */
	private static MultiPolygon polygons(List<Coordinate[]> rings) {
		List<LinearRing> shells = new ArrayList<LinearRing>();
		List<List<LinearRing>> holes = new ArrayList<List<LinearRing>>();
		List<LinearRing> orphans = new ArrayList<LinearRing>();
		for (Coordinate[] coordinates : rings) {
			if (coordinates.length < 4) {
				continue;
			}
			LinearRing ring = FACTORY.createLinearRing(close(coordinates));
			if (!Orientation.isCCW(ring.getCoordinates())) {
				shells.add(ring);
				holes.add(new ArrayList<LinearRing>());
			} else {
				orphans.add(ring);
			}
		}
		for (LinearRing hole : orphans) {
			boolean placed = false;
			for (int i = 0; i < shells.size() && !placed; i++) {
				if (FACTORY.createPolygon(shells.get(i)).contains(hole.getInteriorPoint())) {
					holes.get(i).add(hole);
					placed = true;
				}
			}
			if (!placed) {
				shells.add(hole);
				holes.add(new ArrayList<LinearRing>());
			}
		}
		Polygon[] polygons = new Polygon[shells.size()];
		for (int i = 0; i < polygons.length; i++) {
			polygons[i] = FACTORY.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
		}
		return FACTORY.createMultiPolygon(polygons);
	}

	private static Coordinate[] close(Coordinate[] ring) {
		if (ring[0].equals2D(ring[ring.length - 1])) {
			return ring;
		}
		Coordinate[] closed = new Coordinate[ring.length + 1];
		System.arraycopy(ring, 0, closed, 0, ring.length);
		closed[ring.length] = ring[0];
		return closed;
	}

	/** The attribute rows of the .dbf file, skipping deleted ones; their record numbers go to kept. */
	static List<Object[]> readRecords(ByteBuffer dbf, List<Field> fields, Charset charset, List<Integer> kept) {
		dbf.order(ByteOrder.LITTLE_ENDIAN);
		int count = dbf.getInt(4);
		int headerLength = dbf.getShort(8) & 0xFFFF;
		int recordLength = dbf.getShort(10) & 0xFFFF;
		List<Object[]> records = new ArrayList<Object[]>();
		for (int r = 0; r < count; r++) {
			int offset = headerLength + r * recordLength;
			if (offset + recordLength > dbf.limit()) {
				break;
			}
			if (dbf.get(offset) == '*') {
				continue;
			}
			Object[] values = new Object[fields.size()];
			int position = offset + 1;
			for (int f = 0; f < fields.size(); f++) {
				Field field = fields.get(f);
				byte[] bytes = new byte[field.length];
				dbf.position(position);
				dbf.get(bytes);
				position += field.length;
				values[f] = value(field, new String(bytes, field.type == 'C' ? charset : java.nio.charset.StandardCharsets.ISO_8859_1).trim());
			}
			records.add(values);
			kept.add(r);
		}
		return records;
	}

	private static Object value(Field field, String text) {
		if (text.isEmpty() || text.startsWith("*")) {
			return field.type == 'C' ? text : null;
		}
		try {
			switch (field.type) {
			case 'N':
			case 'F':
				Class<?> binding = field.binding();
				if (binding == Integer.class) {
					return Integer.valueOf(text);
				}
				if (binding == Long.class) {
					return Long.valueOf(text);
				}
				if (binding == BigDecimal.class) {
					return new BigDecimal(text);
				}
				return Double.valueOf(text);
			case 'L':
				return "YyTt".indexOf(text.charAt(0)) >= 0 ? Boolean.TRUE : "NnFf".indexOf(text.charAt(0)) >= 0 ? Boolean.FALSE : null;
			case 'D':
				return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).parse(text);
			default:
				return text;
			}
		} catch (NumberFormatException | java.text.ParseException e) {
			return null;
		}
	}

	/** Writes the .shp, .shx, .dbf and .prj files of the given features. */
	static void write(java.io.File shpFile, SimpleFeatureType type, List<Object[]> rows, Charset charset) throws IOException {
		GeometryDescriptor geometryDescriptor = type.getGeometryDescriptor();
		int geometryIndex = geometryDescriptor == null ? -1 : type.indexOf(geometryDescriptor.getLocalName());
		int shapeType = geometryDescriptor == null ? NULL : shapeType(geometryDescriptor.getType().getBinding());
		List<byte[]> shapes = new ArrayList<byte[]>();
		Envelope bounds = new Envelope();
		for (Object[] row : rows) {
			Geometry geometry = geometryIndex < 0 ? null : (Geometry) row[geometryIndex];
			if (geometry != null && !geometry.isEmpty()) {
				bounds.expandToInclude(geometry.getEnvelopeInternal());
				if (shapeType == NULL) {
					shapeType = shapeType(geometry.getClass());
				}
			}
			shapes.add(shape(geometry, shapeType));
		}
		int shpLength = 100;
		for (byte[] shape : shapes) {
			shpLength += 8 + shape.length;
		}
		ByteBuffer shp = header(shpLength, shapeType, bounds);
		ByteBuffer shx = header(100 + 8 * shapes.size(), shapeType, bounds);
		int offset = 100;
		for (int i = 0; i < shapes.size(); i++) {
			byte[] shape = shapes.get(i);
			shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(shape.length / 2);
			shp.put(shape);
			shx.order(ByteOrder.BIG_ENDIAN).putInt(offset / 2).putInt(shape.length / 2);
			offset += 8 + shape.length;
		}
		Files.write(shpFile.toPath(), shp.array());
		Files.write(ShpFileType.SHX.sibling(shpFile).toPath(), shx.array());
		Files.write(ShpFileType.DBF.sibling(shpFile).toPath(), dbf(type, geometryIndex, rows, charset));
		if (geometryDescriptor != null && geometryDescriptor.getCoordinateReferenceSystem() != null) {
			Files.write(ShpFileType.PRJ.sibling(shpFile).toPath(),
					geometryDescriptor.getCoordinateReferenceSystem().toWKT().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
		}
	}

	private static int shapeType(Class<?> binding) {
		if (Point.class.isAssignableFrom(binding)) {
			return POINT;
		}
		if (MultiPoint.class.isAssignableFrom(binding)) {
			return MULTIPOINT;
		}
		if (LineString.class.isAssignableFrom(binding) || MultiLineString.class.isAssignableFrom(binding)) {
			return POLYLINE;
		}
		if (Polygon.class.isAssignableFrom(binding) || MultiPolygon.class.isAssignableFrom(binding)) {
			return POLYGON;
		}
		return NULL;
	}

	private static ByteBuffer header(int length, int shapeType, Envelope bounds) {
		ByteBuffer buffer = ByteBuffer.allocate(length);
		buffer.order(ByteOrder.BIG_ENDIAN).putInt(9994);
		buffer.position(24);
		buffer.putInt(length / 2);
		buffer.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
		boolean none = bounds.isNull();
		buffer.putDouble(none ? 0 : bounds.getMinX()).putDouble(none ? 0 : bounds.getMinY());
		buffer.putDouble(none ? 0 : bounds.getMaxX()).putDouble(none ? 0 : bounds.getMaxY());
		buffer.putDouble(0).putDouble(0).putDouble(0).putDouble(0);
		return buffer;
	}

	private static byte[] shape(Geometry geometry, int shapeType) {
		if (geometry == null || geometry.isEmpty()) {
			return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(NULL).array();
		}
		if (shapeType == POINT) {
			Coordinate c = geometry.getCoordinate();
			return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(POINT).putDouble(c.x).putDouble(c.y).array();
		}
		Envelope envelope = geometry.getEnvelopeInternal();
		if (shapeType == MULTIPOINT) {
			Coordinate[] points = geometry.getCoordinates();
			ByteBuffer buffer = ByteBuffer.allocate(40 + 16 * points.length).order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt(MULTIPOINT).putDouble(envelope.getMinX()).putDouble(envelope.getMinY()).putDouble(envelope.getMaxX()).putDouble(envelope.getMaxY());
			buffer.putInt(points.length);
			for (Coordinate c : points) {
				buffer.putDouble(c.x).putDouble(c.y);
			}
			return buffer.array();
		}
		List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
		for (int i = 0; i < geometry.getNumGeometries(); i++) {
			Geometry part = geometry.getGeometryN(i);
			if (part instanceof Polygon) {
				Polygon polygon = (Polygon) part;
				parts.add(oriented(polygon.getExteriorRing().getCoordinates(), false));
				for (int h = 0; h < polygon.getNumInteriorRing(); h++) {
					parts.add(oriented(polygon.getInteriorRingN(h).getCoordinates(), true));
				}
			} else {
				parts.add(part.getCoordinates());
			}
		}
		int pointCount = 0;
		for (Coordinate[] part : parts) {
			pointCount += part.length;
		}
		ByteBuffer buffer = ByteBuffer.allocate(44 + 4 * parts.size() + 16 * pointCount).order(ByteOrder.LITTLE_ENDIAN);
		buffer.putInt(shapeType).putDouble(envelope.getMinX()).putDouble(envelope.getMinY()).putDouble(envelope.getMaxX()).putDouble(envelope.getMaxY());
		buffer.putInt(parts.size()).putInt(pointCount);
		int start = 0;
		for (Coordinate[] part : parts) {
			buffer.putInt(start);
			start += part.length;
		}
		for (Coordinate[] part : parts) {
			for (Coordinate c : part) {
				buffer.putDouble(c.x).putDouble(c.y);
			}
		}
		return buffer.array();
	}

	private static Coordinate[] oriented(Coordinate[] ring, boolean counterClockwise) {
		if (Orientation.isCCW(ring) == counterClockwise) {
			return ring;
		}
		Coordinate[] reversed = new Coordinate[ring.length];
		for (int i = 0; i < ring.length; i++) {
			reversed[i] = ring[ring.length - 1 - i];
		}
		return reversed;
	}

	private static byte[] dbf(SimpleFeatureType type, int geometryIndex, List<Object[]> rows, Charset charset) {
		List<Field> fields = new ArrayList<Field>();
		List<Integer> indexes = new ArrayList<Integer>();
		for (int i = 0; i < type.getAttributeCount(); i++) {
			if (i == geometryIndex) {
				continue;
			}
			AttributeDescriptor descriptor = type.getDescriptor(i);
			Class<?> binding = descriptor.getType().getBinding();
			String name = descriptor.getLocalName().length() > 10 ? descriptor.getLocalName().substring(0, 10) : descriptor.getLocalName();
			Field field;
			if (binding == Integer.class || binding == Short.class || binding == Byte.class) {
				field = new Field(name, 'N', 9, 0);
			} else if (binding == Long.class) {
				field = new Field(name, 'N', 19, 0);
			} else if (Number.class.isAssignableFrom(binding)) {
				field = new Field(name, 'N', 33, 15);
			} else if (binding == Boolean.class) {
				field = new Field(name, 'L', 1, 0);
			} else if (Date.class.isAssignableFrom(binding)) {
				field = new Field(name, 'D', 8, 0);
			} else {
				int length = FeatureTypes.getFieldLength(descriptor);
				field = new Field(name, 'C', length > 0 && length <= 254 ? length : 254, 0);
			}
			fields.add(field);
			indexes.add(i);
		}
		int recordLength = 1;
		for (Field field : fields) {
			recordLength += field.length;
		}
		int headerLength = 32 + 32 * fields.size() + 1;
		ByteBuffer buffer = ByteBuffer.allocate(headerLength + recordLength * rows.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
		java.util.Calendar now = java.util.Calendar.getInstance();
		buffer.put((byte) 3).put((byte) (now.get(java.util.Calendar.YEAR) - 1900)).put((byte) (now.get(java.util.Calendar.MONTH) + 1))
				.put((byte) now.get(java.util.Calendar.DAY_OF_MONTH));
		buffer.putInt(rows.size()).putShort((short) headerLength).putShort((short) recordLength);
		buffer.position(32);
		for (Field field : fields) {
			byte[] name = field.name.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			buffer.put(name, 0, Math.min(10, name.length));
			buffer.position(buffer.position() + 11 - Math.min(10, name.length));
			buffer.put((byte) field.type);
			buffer.position(buffer.position() + 4);
			buffer.put((byte) field.length).put((byte) field.decimals);
			buffer.position(buffer.position() + 14);
		}
		buffer.put((byte) 0x0D);
		for (Object[] row : rows) {
			buffer.put((byte) ' ');
			for (int f = 0; f < fields.size(); f++) {
				Field field = fields.get(f);
				byte[] text = text(field, row[indexes.get(f)], charset);
				byte[] cell = new byte[field.length];
				java.util.Arrays.fill(cell, (byte) ' ');
				if (field.type == 'C') {
					System.arraycopy(text, 0, cell, 0, Math.min(text.length, cell.length));
				} else {
					int length = Math.min(text.length, cell.length);
					System.arraycopy(text, 0, cell, cell.length - length, length);
				}
				buffer.put(cell);
			}
		}
		buffer.put((byte) 0x1A);
		return buffer.array();
	}

	private static byte[] text(Field field, Object value, Charset charset) {
		if (value == null) {
			return new byte[0];
		}
		String text;
		switch (field.type) {
		case 'N':
			text = field.decimals > 0 ? new BigDecimal(String.valueOf(((Number) value).doubleValue())).setScale(field.decimals, java.math.RoundingMode.HALF_UP).toPlainString()
					: String.valueOf(((Number) value).longValue());
			break;
		case 'L':
			text = Boolean.TRUE.equals(value) ? "T" : "F";
			break;
		case 'D':
			text = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format((Date) value);
			break;
		default:
			text = String.valueOf(value);
		}
		return text.getBytes(field.type == 'C' ? charset : java.nio.charset.StandardCharsets.ISO_8859_1);
	}
}
