/*
 * Stands in for real map rendering by pausing the calling thread before returning an empty image.
 * viewByBounds ignores the requested bounds and output option. It returns a MapImage that holds a
 * MapParameter built from the given one and a blank BGR image sized to the viewer rectangle. The
 * pause length is read once from a system property, with 200 milliseconds as the default.
 */
package com.torrerio.services.components.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.MapContext;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.awt.image.BufferedImage;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 出图时模拟耗时操作：输出与视口同尺寸的空白图片并休眠，默认休眠200毫秒。
 *
 */
class SleepInViewByBoundsMapImpl extends MapImpl {
	/**
	 * Parsed once when the class loads, so a value that is not a number makes Long.parseLong throw
	 * and the class cannot be initialised.
	 */
	private final static long sleepTime = Long.parseLong(System.getProperty(
			"com.torrerio.tileserver.sleepwhenoutputmap.time", "200"));
	private IMessageConveyor messageConveyor = new MessageConveyor(
			Locale.getDefault());
	private LocLoggerFactory loggerFactory = new LocLoggerFactory(
			messageConveyor);
	/**
	 * Only used to record an interrupted pause.
	 */
	private LocLogger logger = loggerFactory.getLocLogger(this.getClass());

	public SleepInViewByBoundsMapImpl(MapContext context) {
		super(context);
	}

	@Override
	public MapImage viewByBounds(Rectangle2D bounds, MapParameter mapParameter,
			ImageOutputOption outputOption) throws MapException {
		MapImage image = new MapImage();
		image.mapParam = new MapParameter(mapParameter);
		Rectangle viewer = mapParameter.viewer;
		// The image is sized only from the viewer; a zero or negative width or height makes
		// BufferedImage throw, and the pixels are never drawn.
		image.image = new BufferedImage(viewer.getWidth(), viewer.getHeight(),
				BufferedImage.TYPE_3BYTE_BGR);
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			logger.debug(e.getMessage(), e);
		}
		return image;
	}

}
