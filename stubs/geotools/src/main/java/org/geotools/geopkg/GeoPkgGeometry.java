/*
 * Stand-in for GeoTools (GT 19 era) GeoPackage support, which no reachable registry serves. Written
 * from the server's callers: a GeoPackage file is read and written through sqlite-jdbc, its
 * geometries in the GeoPackage binary form (a header and WKB, read and written by JTS).
 */
package org.geotools.geopkg;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;

/**
 * The GeoPackage geometry blob: "GP", version, flags (byte order, envelope kind, empty), the
 * srs id, an optional envelope, then the geometry as WKB.
 */
public final class GeoPkgGeometry {
	private GeoPkgGeometry() {
	}

	public static Geometry read(byte[] blob) throws IOException {
		if (blob.length < 8 || blob[0] != 'G' || blob[1] != 'P') {
			throw new IOException("Not a GeoPackage geometry");
		}
		int flags = blob[3];
		int envelopeKind = (flags >> 1) & 0x07;
		int[] envelopeSizes = { 0, 32, 48, 48, 64 };
		if (envelopeKind >= envelopeSizes.length) {
			throw new IOException("Bad envelope indicator " + envelopeKind);
		}
		int offset = 8 + envelopeSizes[envelopeKind];
		byte[] wkb = new byte[blob.length - offset];
		System.arraycopy(blob, offset, wkb, 0, wkb.length);
		try {
			Geometry geometry = new WKBReader().read(wkb);
			ByteBuffer header = ByteBuffer.wrap(blob, 4, 4).order((flags & 1) == 1 ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
			geometry.setSRID(header.getInt());
			return geometry;
		} catch (ParseException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static byte[] write(Geometry geometry, int srid) {
		boolean empty = geometry.isEmpty();
		byte[] wkb = new WKBWriter(2, org.locationtech.jts.io.ByteOrderValues.LITTLE_ENDIAN).write(geometry);
		ByteBuffer buffer = ByteBuffer.allocate(8 + (empty ? 0 : 32) + wkb.length).order(ByteOrder.LITTLE_ENDIAN);
		buffer.put((byte) 'G').put((byte) 'P').put((byte) 0);
		buffer.put((byte) (empty ? 0x11 : 0x03));
		buffer.putInt(srid);
		if (!empty) {
			Envelope envelope = geometry.getEnvelopeInternal();
			buffer.putDouble(envelope.getMinX()).putDouble(envelope.getMaxX()).putDouble(envelope.getMinY()).putDouble(envelope.getMaxY());
		}
		buffer.put(wkb);
		return buffer.array();
	}
}
