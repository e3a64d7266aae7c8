/*
 * Turns a map's bounds and a sequence of scales into WMTS tile matrices, one per accepted scale,
 * each sized to cover the bounds with fixed-size tiles. A caller builds an instance around a
 * non-null MapParameter, optionally with a tile size and a scale-set source, and then asks for the
 * list either by a well-known scale-set name or by explicit scale members. Both requests go
 * through buildTileMatrices, which stops at the first scale coarser than the map's maxScale and
 * numbers the matrices from zero.
 */
package com.torrerio.services.wmts;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class MapParameter2TileMatrixList {
	private MapParameter mapParameter;
	private int tileHeight;
	private int tileWidth;
	private WellknownScaleSets scaleSets;
	private ResourceManager resourceManager;
	private IMessageConveyor messageConveyor;
	private LocLoggerFactory loggerFactory;
	private LocLogger logger;

	public MapParameter2TileMatrixList(MapParameter mapParameter) {
		this.tileHeight = 512;
		this.tileWidth = 512;
		this.resourceManager = new ResourceManager("com.torrerio.services.wmts.resources.WMTSResource");
		this.messageConveyor = new MessageConveyor(Locale.getDefault());
		this.loggerFactory = new LocLoggerFactory(this.messageConveyor);
		this.logger = this.loggerFactory.getLocLogger(this.getClass());
		if(mapParameter == null) {
			throw new WMTSServiceException(this.resourceManager.getMessage("WMTSRESOURCE_ILLEGALARGUMENT", new String[]{"mapParameter"}));
		} else {
			this.scaleSets = new WellknownScaleSets();
			// Only this constructor passes the argument through new MapParameter. The other two
			// store the caller's reference as given.
			this.mapParameter = new MapParameter(mapParameter);
		}
	}

	public MapParameter2TileMatrixList(MapParameter mapParameter, int tileHeight, int tileWidth) {
		this.tileHeight = 512;
		this.tileWidth = 512;
		this.resourceManager = new ResourceManager("com.torrerio.services.wmts.resources.WMTSResource");
		this.messageConveyor = new MessageConveyor(Locale.getDefault());
		this.loggerFactory = new LocLoggerFactory(this.messageConveyor);
		this.logger = this.loggerFactory.getLocLogger(this.getClass());
		if(mapParameter == null) {
			throw new WMTSServiceException(this.resourceManager.getMessage("WMTSRESOURCE_ILLEGALARGUMENT", new String[]{"mapParameter"}));
		} else {
			this.scaleSets = new WellknownScaleSets();
			this.mapParameter = mapParameter;
			this.tileHeight = tileHeight;
			this.tileWidth = tileWidth;
		}
	}

	/**
	 * scaleSets is stored unchecked. It must be non-null for the name-based getTileMatrixList to
	 * work.
	 */
	public MapParameter2TileMatrixList(MapParameter mapParameter, int tileHeight, int tileWidth, WellknownScaleSets scaleSets) {
		this.tileHeight = 512;
		this.tileWidth = 512;
		this.resourceManager = new ResourceManager("com.torrerio.services.wmts.resources.WMTSResource");
		this.messageConveyor = new MessageConveyor(Locale.getDefault());
		this.loggerFactory = new LocLoggerFactory(this.messageConveyor);
		this.logger = this.loggerFactory.getLocLogger(this.getClass());
		if(mapParameter == null) {
			throw new WMTSServiceException(this.resourceManager.getMessage("WMTSRESOURCE_ILLEGALARGUMENT", new String[]{"mapParameter"}));
		} else {
			this.scaleSets = scaleSets;
			this.mapParameter = mapParameter;
			this.tileHeight = tileHeight;
			this.tileWidth = tileWidth;
		}
	}

	/**
	 * Returns the number of tiles needed along one axis, where one tile covers tileSize *
	 * scalePixelSize map units.
	 */
	private int calculateMatrixCount(double rangeLength, double scalePixelSize, int tileSize) {
		// Adding 0.5 before rounding gives a ceiling, and the 1e-9 keeps exact fits from gaining a
		// tile. With tiles of 512 px at 10 units per px, each tile covers 5120 units. A range of
		// 10000 gives 1.953, then 2.453, which rounds to 2. A range of 10240 gives exactly 2.0,
		// and 2.5 - 1e-9 rounds to 2, where plain 2.5 would round to 3.
		int matrixLength = (int)Math.round(rangeLength / (tileSize * scalePixelSize) + 0.5D - 1.0E-9D);
		// A zero-length range rounds to 0, so at least one tile is forced.
		if(matrixLength == 0) {
			matrixLength = 1;
		}

		return matrixLength;
	}

	private TileMatrix createTileMatrix(ScaleMember scaleMember, int identifier) {
		double scalePixelSize = scaleMember.getPixelSize();
		TileMatrix tileMatrix = new TileMatrix();
		Rectangle2D bounds = this.mapParameter.bounds;
		// Height is measured in tileHeight units and width in tileWidth units, so non-square tiles
		// give independent row and column counts.
		tileMatrix.matrixHeight = this.calculateMatrixCount(bounds.getHeight(), scalePixelSize, this.tileHeight);
		tileMatrix.matrixWidth = this.calculateMatrixCount(bounds.getWidth(), scalePixelSize, this.tileWidth);
		tileMatrix.tileHeight = this.tileHeight;
		tileMatrix.tileWidth = this.tileWidth;
		tileMatrix.identifier = Integer.toString(identifier);
		tileMatrix.scaleDenominator = scaleMember.getScaleDenominator();
		// For EPSG:4326 the corner is written top then left, matching that system's latitude-first
		// axis order. Other systems get left then top, as x then y, separated by a space.
		if(this.mapParameter.prjCoordSys.epsgCode == 4326) {
			tileMatrix.topLeftCorner = bounds.getTop() + " " + bounds.getLeft();
		} else {
			tileMatrix.topLeftCorner = bounds.getLeft() + " " + bounds.getTop();
		}

		return tileMatrix;
	}

	/**
	 * Resolves a scale set by its well-known name. A missing set is logged and yields an empty
	 * list.
	 */
	public final List<TileMatrix> getTileMatrixList(String wellknownScale) {
		List scaleMemberList = this.scaleSets.getScaleMemberList(WellknownScaleSets.getWellknownScale(wellknownScale));
		if(scaleMemberList == null) {
			this.logger.error(this.resourceManager.getMessage("WMTSRESOURCE_SCALEMEMBERSET_NULL", new String[0]));
			return new ArrayList<TileMatrix>();
		}

		return this.buildTileMatrices(scaleMemberList, this.mapParameter.maxScale);
	}

	/**
	 * Members are taken in the given order and get the same maxScale cutoff as the named lookup.
	 */
	public final List<TileMatrix> getTileMatrixList(List<ScaleMember> scaleMemberList) {
		return this.buildTileMatrices(scaleMemberList, this.mapParameter.maxScale);
	}

	private List<TileMatrix> buildTileMatrices(List<ScaleMember> scaleMemberList, double maxScale) {
		int identifier = 0;
		ArrayList tileMatrixList = new ArrayList();
		Iterator<ScaleMember> iterator = scaleMemberList.iterator();

		while(iterator.hasNext()) {
			ScaleMember scaleMember = iterator.next();
			// A maxScale of 0 disables the cutoff. Otherwise the loop breaks at the first member
			// whose denominator exceeds maxScale, and later members are not examined even if they
			// are smaller. With maxScale 50000 and denominators 10000, 25000, 100000 and 5000,
			// only the first two are kept.
			if(!(scaleMember.getScaleDenominator() <= maxScale) && maxScale != 0.0D) {
				break;
			}

			// Identifiers are consecutive from "0" in list order, counting only the kept matrices.
			tileMatrixList.add(this.createTileMatrix(scaleMember, identifier++));
		}

		return tileMatrixList;
	}
}
