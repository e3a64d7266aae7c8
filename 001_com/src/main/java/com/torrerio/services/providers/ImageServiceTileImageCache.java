/*
 * Caches map tiles by grouping neighbouring tile requests into 3-by-3 blocks, rendering each block
 * once and slicing it into nine tiles. getKey turns a request into a TileGroupKey that names the
 * block and holds its map bounds. On a miss, getTileImage with a Callable registers at most one
 * running render per key at a time, and other callers wait on that render's FutureTask. The
 * finished block is split by splitImage and stored in a WeakHashMap, and the wanted tile is then
 * read back by its row and column inside the block.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.ImageServiceImage;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.TrackingLayer;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class ImageServiceTileImageCache {
	/**
	 * 国际化信息处理类
	 */
	protected static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
	/**
	 * 国际化处理类
	 */
	protected static LocLoggerFactory llFactoryzhCN = new LocLoggerFactory(messageConveyor);
	private static LocLogger log = llFactoryzhCN.getLocLogger(UGCImageServiceProvider.class);

	/**
	 * Group renders that are still running, keyed by group; each task removes its own entry when
	 * it ends, whether it succeeded or failed.
	 */
	private static ConcurrentHashMap<TileGroupKey, ComputeCacheAndUpdateTask> computeTasks = new ConcurrentHashMap<>();
	/**
	 * Finished groups; WeakHashMap is not thread-safe, so every access here synchronizes on the
	 * map itself, and an entry can be dropped once nothing else references its key object.
	 */
	private static WeakHashMap<TileGroupKey, CacheContent> contentCache = new WeakHashMap<>(128);

	// 每个瓦片组的瓦片行列数，为瓦片数的平方根
	private static final int groupSize = 3;

	private ImageServiceTileImageCache() {
		// 空构造
	}

	/**
	 * With BYCENTERANDMAPSCALE the request's own viewBounds is rewritten in place so it is centred
	 * on center; with BYVIEWBOUNDS the center is taken from viewBounds instead.
	 */
	public static TileGroupKey getKey(ImageServiceParameter imageServiceParameter, ImageOutputOption imageOutputOption) {
		Rectangle2D viewBounds = imageServiceParameter.viewBounds;
		Point2D center = imageServiceParameter.center;
		if (imageServiceParameter.rectifyType == RectifyType.BYCENTERANDMAPSCALE) {
			double width = viewBounds.width();
			double height = viewBounds.height();
			viewBounds.leftBottom.x = center.x - width / 2;
			viewBounds.leftBottom.y = center.y - height / 2;
			viewBounds.rightTop.x = center.x + width / 2;
			viewBounds.rightTop.y = center.y + height / 2;
		 }else if (imageServiceParameter.rectifyType == RectifyType.BYVIEWBOUNDS) {
		 	center = viewBounds.center();
		 }
		// Tile column and row are counted from the left and top of the full bounds in view-sized
		// steps; a center 7.5 view widths right of the left edge gives tileX 7.
		int tileX = (int) Math.floor((center.x - imageServiceParameter.bounds.getLeft()) / viewBounds.width());
		int tileY = (int) Math.floor((imageServiceParameter.bounds.getTop() - center.y) / viewBounds.height());
		// Java's remainder keeps the sign of tileX, which is why negative indices take a separate
		// branch below.
		int modX = tileX % groupSize;
		int modY = tileY % groupSize;
		int groupX;
		// Rounds down to a multiple of 3: tileX 7 gives mod 1 and groupX 6, while tileX -1 gives
		// mod -1 and groupX -1-3+1 = -3, and tileX -2 also gives -3.
		if (modX == 0) { 
			groupX = tileX; 
		} else {
			groupX = tileX >= 0 ? tileX - modX : tileX - groupSize - modX;
		}
		int groupY;
		if (modY == 0) { 
			groupY = tileY;
		} else {
			groupY = tileY >= 0 ? tileY - modY : tileY - groupSize - modY;
		}
		Point point = new Point(groupX, groupY);
		// Moves from the current view to the group's top-left tile: for tileX 7 and groupX 6 the
		// left edge shifts one view width left, and the group then spans three views in each
		// direction.
		double left = viewBounds.getLeft() + (groupX - tileX) * viewBounds.width();
		double top = viewBounds.getTop() + (tileY - groupY) * viewBounds.height();
		double right = left + viewBounds.width() * groupSize;
		double bottom = top - viewBounds.height() * groupSize;
		Rectangle2D groupBounds = new Rectangle2D(left, bottom, right, top);
		return new TileGroupKey(point, groupBounds, imageServiceParameter, imageOutputOption);
	  
	}

	/**
	 * Looks only in the cache and returns null when the group is not stored. The tile's column and
	 * row are its offset from the group's left and top edges in view sizes, rounded to absorb
	 * floating error, and they index the row-major array, so column 1, row 2 is index 2*3+1 = 7.
	 */
	public static TileImageContent getTileImage(TileGroupKey key, ImageServiceParameter imageServiceParameter) {
		CacheContent content;
		synchronized (contentCache) {
			content = contentCache.get(key);
		}
		if(content != null && content.tileImages != null) {
			int tileX = (int) Math.round((imageServiceParameter.viewBounds.getLeft() - key.bounds.getLeft())/ imageServiceParameter.viewBounds.width());
			int tileY = (int) Math.round((key.bounds.getTop() - imageServiceParameter.viewBounds.getTop())/ imageServiceParameter.viewBounds.height());
			ImageServiceImage image = content.tileImages[tileY * key.getGroupSize() + tileX];
			return new TileImageContent(content.ugcHashcode, image);
		}
		return null;
	}

	public static TileImageContent getTileImage(TileGroupKey tileGroupKey,
	        ImageServiceParameter imageServiceParameter, Callable<ImageServiceImage> computeCache) {

		TileImageContent tileImage = getTileImage(tileGroupKey, imageServiceParameter);
		if (tileImage != null) {
			return tileImage;
		}
		// putIfAbsent makes the first caller for this key the one that renders; any later caller
		// gets the task that is already registered.
		ComputeCacheAndUpdateTask task = new ComputeCacheAndUpdateTask(computeCache,tileGroupKey, computeTasks);
		ComputeCacheAndUpdateTask existingTask = computeTasks.putIfAbsent(tileGroupKey, task);
		if (existingTask == null) {
			// Renders on the calling thread; FutureTask.run captures an exception from the render
			// instead of throwing it here.
			task.future.run();
		} else {
			try {
				// Blocks until the other thread's render ends; a failure there is only logged, and
				// an interrupt has its flag restored.
				existingTask.future.get();
			} catch (InterruptedException e) {
				log.debug("ImageServiceTileImageCache.InterruptedException.ExecutionException ", e);
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				log.debug("ImageServiceTileImageCache.getTileImage.ExecutionException ", e);
			}
		}
		// Reads the cache again, so the result can still be null if the render failed.
		return getTileImage(tileGroupKey, imageServiceParameter);
	}

	/**
	 * Wraps the caller's render so its output is split and cached, and runs through its own
	 * FutureTask so every waiting thread shares one outcome.
	 */
	static class ComputeCacheAndUpdateTask implements Callable<Boolean> {
		private Callable<ImageServiceImage> computeCacheTask;
		private TileGroupKey tileGroupKey;
		private FutureTask<Boolean> future;
		private ConcurrentHashMap<TileGroupKey, ComputeCacheAndUpdateTask> tasks;
		ComputeCacheAndUpdateTask(Callable<ImageServiceImage> computeCacheTask, TileGroupKey tilegroupkey, ConcurrentHashMap<TileGroupKey, ComputeCacheAndUpdateTask> computeCacheTasks) {
            this.computeCacheTask = computeCacheTask;
			this.tileGroupKey = tilegroupkey;
			future = new FutureTask<>(this);
			tasks = computeCacheTasks;
		}

		@Override
		public Boolean call() throws Exception {
			try {
				ImageServiceImage image = computeCacheTask.call();
				ImageServiceImage[] images = splitImage(tileGroupKey, image);
				synchronized (contentCache) {
					contentCache.put(tileGroupKey, new CacheContent(tileGroupKey.ugcHashcode, images));
				}
				return true;
			} finally {
				// Removing the task even on failure lets the next miss for this key start a new
				// render instead of waiting on a finished one.
				tasks.remove(tileGroupKey);
			}
		}
	}
	
	/**
	 * A cached block: the group's tiles in row-major order plus the key's ugcHashcode.
	 */
	static class CacheContent{
		ImageServiceImage[] tileImages;
		String ugcHashcode;
		public CacheContent(String ugcHashcode, ImageServiceImage[] tileImages) {
			this.tileImages = tileImages;
			this.ugcHashcode = ugcHashcode;
		}
	}

	protected static class TileImageContent {
		ImageServiceImage tileImage;
		String ugcHashcode;
		public TileImageContent(String ugcHashcode, ImageServiceImage tileImage) {
			this.ugcHashcode = ugcHashcode;
			this.tileImage = tileImage;
		}
	}

	/**
	 * Cuts the group image into groupSize by groupSize tiles of the key's size, stepping columns
	 * by width and rows by height; the image must be at least three tiles wide and high or
	 * getSubimage throws. Each tile is copied into its own raster with the source colour model,
	 * since getSubimage shares the parent's pixel data.
	 */
	static ImageServiceImage[] splitImage(TileGroupKey key, ImageServiceImage image) {
		ImageServiceImage[] images = new ImageServiceImage[groupSize * groupSize];
		Dimension size = key.size;
		for (int row = 0; row < groupSize; row++) {
			for (int col = 0; col < groupSize; col++) {
				BufferedImage subimage = image.image.getSubimage(col * size.width, row * size.height, size.width, size.height);
				ImageServiceImage tileImage = new ImageServiceImage();
				tileImage.image = new BufferedImage(image.image.getColorModel(),
						image.image.getRaster().createCompatibleWritableRaster(size.width, size.height),
						image.image.isAlphaPremultiplied(), null);
				subimage.copyData(tileImage.image.getRaster());
				images[row * groupSize + col] = tileImage;
			}
		}
		return images;
	}

	/**
	 * Identifies a group by its grid position and its rendering settings; bounds and ugcHashcode
	 * are carried along but left out of equals and hashCode, so keys that differ only there find
	 * the same cache entry.
	 */
	static class TileGroupKey { 
	    private Point group; 
		Dimension size; 
		private double scale; 
	    private int imageStatusHashCode;
		PrjCoordSysType customPrjCoordSysType; 
		TrackingLayer trackingLayer; 
		private List<Layer> layers; 
		private Color foreColor; 
		private Color backColor; 
		private boolean transparent; 
		Rectangle2D bounds; 
		String ugcHashcode = "";
	    private String displayFilter; 
	    private RenderingRule renderingRule;

		public TileGroupKey(Point group, Rectangle2D groupBounds, ImageServiceParameter imageServiceParameter,
				ImageOutputOption imageOutputOption) {
			bounds = groupBounds;
			this.group = group;
			// The tile's pixel size comes from the viewer, and splitImage cuts the group image by
			// this size.
			this.size = new Dimension(imageServiceParameter.viewer.getWidth(), imageServiceParameter.viewer.getHeight());
			this.scale = imageServiceParameter.scale;
			this.imageStatusHashCode = imageServiceParameter.getImageStatusHashCode();
			this.customPrjCoordSysType = imageServiceParameter.customPrjCoordSysType;
			this.trackingLayer = imageServiceParameter.trackingLayer;
			this.layers = imageServiceParameter.layers;
			this.foreColor = imageOutputOption.foreColor;
			this.backColor = imageOutputOption.backColor;
			this.transparent = imageOutputOption.transparent;
			this.displayFilter = imageServiceParameter.displayFilter;
			this.renderingRule = imageServiceParameter.imageRenderingRule;
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(group).append(size).append(scale).append(imageStatusHashCode)
					.append(customPrjCoordSysType).append(trackingLayer).append(layers).append(foreColor)
					.append(backColor).append(transparent).append(displayFilter).append(renderingRule).toHashCode();
		}

		@Override
		public boolean equals(Object obj) {
			if (obj == null || obj.getClass() != this.getClass()) {
				return false;
			}
			if (obj == this) {
				return true;
			}
			TileGroupKey key = (TileGroupKey) obj;
			return new EqualsBuilder().append(group, key.group).append(size, key.size).append(scale, key.scale)
					.append(imageStatusHashCode, key.imageStatusHashCode)
					.append(customPrjCoordSysType, key.customPrjCoordSysType).append(trackingLayer, key.trackingLayer)
					.append(layers, key.layers).append(foreColor, key.foreColor).append(backColor, key.backColor)
					.append(transparent, key.transparent).append(displayFilter, key.displayFilter)
					.append(renderingRule, key.renderingRule).isEquals();
		}
		
		public int getGroupSize() {
			return groupSize;
		}
 
	}
}
