/*
 * Serves a layer's legend image over HTTP GET, picking between a fixed icon image, a symbol that
 * the map component renders from a style, and a fallback unknown-layer icon. getResourceContent
 * reads the size (16x16 by default, each side 1 to 2000) and an optional itemID, then branches on
 * the kind of layer. Group, image and grid layers get fixed icons; theme layers get a whole-theme
 * image or a per-item style through getThemeItemParameter; vector layers map their dataset type to
 * a symbol library. Local image addresses are scaled by getBufferedImage and returned as PNG
 * bytes, while style-based legends come back as raw data or as a URL rewritten to the caller's
 * host, port and scheme.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceType;
import com.torrerio.services.components.commontypes.Style;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeGraph;
import com.torrerio.services.components.commontypes.ThemeGraphItem;
import com.torrerio.services.components.commontypes.ThemeGridUnique;
import com.torrerio.services.components.commontypes.ThemeGridUniqueItem;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeRangeItem;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.ThemeUniqueItem;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.MapRestResource;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.rest.util.MappingUtil;
import com.torrerio.services.util.LegendUtils;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Variant;

/**
 * 图层图例资源，返回图例图片数据或图例图片地址
 */
public class LegendResource extends LayerResource {

	/**
	 * Classpath prefix under which the built-in legend icons (group, image, grid, unknown) are
	 * looked up by the context class loader.
	 */
	private final static String themeImagePath = "resource/Theme/image/";
	// 图例图片宽高的上限，与地图出图的上限相同
	private final static int maxLegendSize = 2000;
	// 一个类加载器用于读取
	private ClassLoader classLoader = null;
	/**
	 * Supplies the localized text used in every HttpException and IllegalStateException this
	 * resource raises.
	 */
	private ResourceManager resourceManager = new ResourceManager(
			"resource/MappingResources");
	/**
	 * Looked up once per request in the constructor for this.mapName; every style-based legend is
	 * rendered through it via getMapComponent.
	 */
	private Map mapComponent;

	/**
	 * Uses mapName and util from the superclass, so they are available by the time the map
	 * component is looked up; only GET is advertised.
	 */
	public LegendResource(Context context, Request request, Response response) {
		super(context, request, response);
		List<String> ops = new ArrayList<String>();

		ops.add("GET");
		this.setSupportedOperations(ops);
		classLoader = Thread.currentThread().getContextClassLoader();
		mapComponent = util.getMapComponent(this.mapName);
	}

	@Override
	public Object getResourceContent() {
		String url = null;
		Style style = null;
		ResourceType resourceType = null;
		int width = 16;
		int height = 16;
		java.util.Map params = this.getURLParameter();
		String itemID = (String) this.getRequest().getAttributes().get("itemID");
		if (params != null && params.get("width") != null) {
			// The value is parsed with Integer.valueOf, so a non-numeric width raises
			// NumberFormatException rather than an HttpException.
			width = Integer.valueOf((String) params.get("width"));
		}
		if (params != null && params.get("height") != null) {
			height = Integer.valueOf((String) params.get("height"));
		}

		// Size is checked before the layer lookup, so a request such as width=0 or height=2001
		// gets 400 even for a missing layer.
		checkWidthAndHeight(width, height);
		Layer currentLayer = this.getCurrentLayer();

		if (currentLayer == null) {
			throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager.getMessage(MapRestResource.LegendResourceGetResourceContentCurrentLayerNull.name()));
		}
		// 类加载器，根据逻辑获取图例图片
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Checked first, so a theme or vector layer that also has sublayers still gets the group
		// icon.
		if (this.hasSubLayers(currentLayer)) {
			url = loader.getResource(themeImagePath + "layerGroup.png")
					.toString();
		} else if (currentLayer instanceof UGCImageLayer) {
			url = loader.getResource(themeImagePath + "ImageLayerImage.png")
					.toString();
		} else if (currentLayer instanceof UGCThemeLayer) {
			UGCThemeLayer themeLayer = (UGCThemeLayer) currentLayer;
			Theme theme = themeLayer.theme;
			// 已知一个子项的索引
			if (itemID != null && !itemID.equals("")) {
				// With an itemID, only type and style are set and url stays null, so control skips
				// the scaled-image return and reaches the map-component block below.
				ResourceParameter resourceParameter = getThemeItemParameter(
						themeLayer, itemID);
				resourceType = resourceParameter.type;
				style = resourceParameter.style;
			} else {
				// 未知一个子项的索引时
				url = getThemeLegendAddress(theme);
			}
		} else if (currentLayer instanceof UGCVectorLayer) {
			// 设置点线面格网的符号库和风格
			UGCVectorLayer ugcVectorLayer = (UGCVectorLayer) currentLayer;
			// Point, line and region layers are rendered from their style; any other dataset type
			// gets a stock image address from LegendUtils instead.
			style = ugcVectorLayer.style;
			DatasetType type = ((UGCVectorLayer) currentLayer).datasetInfo.type;
			if (DatasetType.LINE.equals(type)) {
				resourceType = ResourceType.SYMBOLLINE;
			} else if (DatasetType.POINT.equals(type)) {
				resourceType = ResourceType.SYMBOLMARKER;
			} else if (DatasetType.REGION.equals(type)) {
				resourceType = ResourceType.SYMBOLFILL;
			} else {
				url = getVectorLegendAddress(type);
			}
		} else if (currentLayer instanceof UGCGridLayer) {
			// 暂不考虑数值格网图 也不考虑分段
			url = loader.getResource(themeImagePath + "ImageLayerGrid.png")
					.toString();
		} else {
			url = loader.getResource(themeImagePath + "ImageLayerUnknown.png")
					.toString();
		}
		// 已得到图片地址时，返回缩放后的图片数据
		if (url != null) {
			// Any address found so far is loaded, stretched to the requested size and always
			// encoded as PNG, whatever extension the request used.
			BufferedImage image = this.getBufferedImage(url, width, height);
			byte[] bytes = encodeImage(image, "png");
			return bytes;
		}
		// Reached only when both are set; if getThemeItemParameter returned an empty parameter,
		// url stays null and the unknown icon is used at the end.
		if (resourceType != null && style != null) {
			// 已知一个子项的索引，或者说通过可通过符号库取到图片时
			ResourceParameter parameter = new ResourceParameter();
			ImageOutputOption outputOption = new ImageOutputOption();
			// The format comes from the request path's extension, e.g. ".../legend/0.jpeg" gives
			// "JPG"; a name that is not an OutputFormat constant makes valueOf throw
			// IllegalArgumentException.
			outputOption.format = OutputFormat.valueOf(getImageFormat());
			parameter.height = height;
			parameter.width = width;
			parameter.style = style;
			parameter.type = resourceType;
			parameter.outputOption = outputOption;
			parameter.mapName = this.mapName;
			try {
				//以文件流方式返回
				if("true".equals(System.getProperty("RETURN_LEGEND_RESOURCE_DATA"))){
					return getMapComponent().getResource(parameter, null);
				}
				else{
					url = getMapComponent().getResource(parameter);
					if(url != null){
						// isRedirect in this class always returns false, so for a proxied request
						// the branch depends only on returnImageInfo.
						if (getMappingUtil().isIportalProxyRequest() && !getMappingUtil().returnImageInfo() && !isRedirect(getRequest())) {
							url = getMappingUtil().getNotRedirectUrl(url);
						}else{
							// Port, host and scheme are rewritten to those of the incoming
							// request, so the returned address uses what the client itself called.
							url = HttpUtil.replacePortPart(url, getRequest());
							String domain = getRequest().getResourceRef().getHostDomain();
							url = Tool.replaceIPPart(url, domain);
							url = HttpUtil.correctScheme(url, this.getRequest());
						}
					}
				}
			} catch (MapException e) {
				// Rendering failures become a 500 carrying the MapException message.
				throw new HttpException(
						Status.SERVER_ERROR_INTERNAL,
						resourceManager
								.getMessage(MapRestResource.LegendResourceGetResourceContentMapComponentGetResourceFail
										.name(), e.getMessage()), e);
			}
		}
		// Fallback for every path that produced neither an address nor a result, including a null
		// theme or an unmatched item style.
		if (url == null) {
			url = loader.getResource(themeImagePath + "ImageLayerUnknown.png")
					.toString();
		}
		try {
			return new URL(url);
		} catch (MalformedURLException e) {
			throw new HttpException(
					Status.SERVER_ERROR_INTERNAL,
					resourceManager.getMessage(
							MapRestResource.LegendResourcePathToURLError.name(),
							url), e);
		}
	}

	/**
	 * True only for a non-null, non-empty sublayer list.
	 */
	private boolean hasSubLayers(Layer currentLayer) {
		if (currentLayer.subLayers != null && currentLayer.subLayers.size() > 0)
			return true;
		return false;
	}

	/**
	 * 获取工具类
	 * 
	 * @return 工具类
	 */
	public MappingUtil getMappingUtil() {
		return this.util;
	}

	/**
	 * Bounds are inclusive: 1 and 2000 pass, 0 and 2001 are rejected with 400.
	 */
	private void checkWidthAndHeight(int width, int height) {
		if( width<=0 || height <=0 || width > maxLegendSize || height > maxLegendSize){
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager
							.getMessage(MapRestResource.LegendResourceCheckWidthAndHeightFail
									.name()));
		}
	}

	/**
	 * markers的索引从0开始
	 */
	private ResourceParameter getThemeItemParameter(UGCThemeLayer themeLayer,
			String itemID) {
		ResourceParameter parameter = new ResourceParameter();
		Style style = null;
		ResourceType type = null;

		// Digits only, so "-1", "1.5" or "" are rejected with 404; a digit string beyond int range
		// still passes here and fails in Integer.valueOf below.
		Pattern pattern = Pattern.compile("^\\d+$");
		Matcher matcher = pattern.matcher(itemID);
		if (!matcher.matches()) {
			throw new HttpException(
					Status.CLIENT_ERROR_NOT_FOUND,
					resourceManager
							.getMessage(MapRestResource.LegendResourceGetThemeItemsResourceParameterItemIDUnValid
									.name()));
		}

		// Grid datasets share the fill library; any other dataset type leaves type null, which
		// makes the returned parameter empty.
		DatasetType datasetType = themeLayer.datasetInfo.type;
		if (DatasetType.LINE.equals(datasetType)) {
			type = ResourceType.SYMBOLLINE;
		} else if (DatasetType.POINT.equals(datasetType)) {
			type = ResourceType.SYMBOLMARKER;
		} else if (DatasetType.REGION.equals(datasetType)) {
			type = ResourceType.SYMBOLFILL;
		} else if (DatasetType.GRID.equals(datasetType)) {
			// 栅格类型也采用填充符号库
			type = ResourceType.SYMBOLFILL;
		}
		// 取索引的值
		int index = Integer.valueOf(itemID).intValue();
		Theme theme = themeLayer.theme;
		// Each theme type has its own fallback: unique items fall back to defaultStyle, graph
		// items to leaderLineStyle, and range items have none.
		if (ThemeType.UNIQUE.equals(theme.type)) {
			// This branch casts on the type field alone, while the other branches also check
			// instanceof.
			ThemeUnique themeImage = (ThemeUnique) themeLayer.theme;
			if (themeImage.items != null) {
				ThemeUniqueItem[] items = ((ThemeUnique) themeLayer.theme).items;
				if (!isIndexValid(index, items.length)) {
					throw new HttpException(
							Status.CLIENT_ERROR_NOT_FOUND,
							resourceManager
									.getMessage(MapRestResource.LegendResourceGetThemeItemsResourceParameterItemIDUnFound
											.name()));
				}
				style = items[index].style;
				if (style == null)
					style = ((ThemeUnique) themeLayer.theme).defaultStyle;
			}
		}
		if (ThemeType.GRAPH.equals(theme.type)) {
			if (themeLayer.theme instanceof ThemeGraph) {
				ThemeGraph themeImage = (ThemeGraph) themeLayer.theme;
				if (themeImage.items != null) {
					ThemeGraphItem[] items = ((ThemeGraph) themeLayer.theme).items;
					if (!isIndexValid(index, items.length)) {
						throw new HttpException(
								Status.CLIENT_ERROR_NOT_FOUND,
								resourceManager
										.getMessage(MapRestResource.LegendResourceGetThemeItemsResourceParameterItemIDUnFound
												.name()));
					}
					style = items[index].uniformStyle;
					if (style == null)
						style = ((ThemeGraph) themeLayer.theme).leaderLineStyle;
				}
			}
		}
		if (ThemeType.RANGE.equals(theme.type)) {
			if (themeLayer.theme instanceof ThemeRange) {
				ThemeRange themeImage = (ThemeRange) themeLayer.theme;
				if (themeImage.items != null) {
					ThemeRangeItem[] items = ((ThemeRange) themeLayer.theme).items;
					if (!isIndexValid(index, items.length)) {
						throw new HttpException(
								Status.CLIENT_ERROR_NOT_FOUND,
								resourceManager
										.getMessage(MapRestResource.LegendResourceGetThemeItemsResourceParameterItemIDUnFound
												.name()));
					}
					style = items[index].style;
				}
			}
		}
		// Grid-unique items carry only a colour, so a new Style is built with just fillForeColor;
		// an out-of-range index here does not throw and simply leaves style null.
		if (ThemeType.GRIDUNIQUE.equals(theme.type)) {
			if (themeLayer.theme instanceof ThemeGridUnique) {
				ThemeGridUnique themeImage = (ThemeGridUnique) themeLayer.theme;
				if (themeImage.items != null) {
					ThemeGridUniqueItem[] items = themeImage.items;
					if (isIndexValid(index, items.length)) {
						style = new Style();
						style.fillForeColor = items[index].color;
					}
				}
			}
		}

		// Both must be known, otherwise the parameter is returned with null type and style and the
		// caller falls back to the unknown icon.
		if (style != null && type != null) {
			parameter.style = style;
			parameter.type = type;
		}
		return parameter;
	}

	/**
	 * 判断索引是否有效
	 */
	private boolean isIndexValid(int index, int length) {
		// Half-open range: for length 3, indices 0, 1 and 2 are valid.
		return index >= 0 && index < length;
	}

	/**
	 * 获取图片地址的类型
	 */
	private String getImageFormat() {
		// Worked example: ".../legend/0.png?width=20" takes the last path segment "0.png", drops
		// the query, keeps the text after the first dot and gives "PNG".
		String format = "PNG";
		String url = this.getRequest().getResourceRef().toUrl().toString();
		if (url != null && url.contains("/")) {
			int index = url.lastIndexOf('/');
			String image = null;
			// 去掉参数部分
			if (url.contains("?")) {
				image = url.substring(index + 1, url.indexOf('?'));
			} else {
				image = url.substring(index + 1);
			}
			// With no dot in the last segment, the default "PNG" is kept; "a.tar.gz" would give
			// "TAR.GZ".
			if (image != null && image.contains(".")) {
				format = image.substring(image.indexOf('.') + 1).toUpperCase();
				if (format.equalsIgnoreCase("JPEG")) {
					format = "JPG";
				}
			}
		}
		return format;
	}

	private String getVectorLegendAddress(DatasetType type) {

		// 获取类加载器,读取图片
		ClassLoader loader = Thread.currentThread().getContextClassLoader();

		return LegendUtils.getVectorImageAddress(type, loader);
	}

	// 只支持获取图片
	@Override
	public List<MediaType> getSupportedMediaTypes() {
		// Only image media types are offered, so this resource has no text or JSON form.
		List<MediaType> mediaTypes = new ArrayList<MediaType>();
		mediaTypes.add(MediaType.IMAGE_ALL);
		return mediaTypes;
	}

	/**
	 * Only theme layers with a non-empty itemID are checked further; every other layer, and
	 * grid-unique themes, report existence as true.
	 */
	@Override
	public boolean isResourceExist() {
		// 图层存在（没有判断图层组）
		if (this.getCurrentLayer() instanceof UGCThemeLayer) {
			UGCThemeLayer themeLayer = (UGCThemeLayer) this.getCurrentLayer();
			Theme theme = themeLayer.theme;
			String itemID = (String) this.getRequest().getAttributes()
					.get("itemID");
			if (itemID == null || itemID.equals(""))
				return true;
			// 子项存在
			boolean themeUniqueItemsNull = ThemeType.UNIQUE.equals(theme.type)
					&& ((ThemeUnique) themeLayer.theme).items == null;
			boolean themeGraphItemsNull = ThemeType.GRAPH.equals(theme.type)
					&& ((ThemeGraph) themeLayer.theme).items == null;
			boolean themeRangeItemsNull = ThemeType.RANGE.equals(theme.type)
					&& ((ThemeRange) themeLayer.theme).items == null;
			if (themeUniqueItemsNull || themeGraphItemsNull
					|| themeRangeItemsNull) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isRedirect(Request request) {
		// Legends are never answered with a redirect; getResourceContent also relies on this in
		// its proxy check.
		return false;
	}

	/**
	 * Writes the image in the given ImageIO format name into memory; a write failure becomes an
	 * IllegalStateException.
	 */
	private byte[] encodeImage(BufferedImage image, String format) {
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, format, outputStream);
		} catch (IOException e) {
			throw new IllegalStateException(
					resourceManager
							.getMessage(MapRestResource.LegendResourceGetImageDataWriteBufferedImageToOutputStreamError
									.name()), e);
		}
		return outputStream.toByteArray();
	}

	@Override
	public Variant getPreferredVariant() {
		// A browser asking for HTML is given PNG, since this resource only produces images.
		Variant variant = super.getPreferredVariant();
		MediaType mediaType = variant.getMediaType();
		if (mediaType != null && mediaType.equals(MediaType.TEXT_HTML)) {
			variant.setMediaType(MediaType.IMAGE_PNG);
		}
		return variant;
	}

	/**
	 * 获取theme图例地址
	 */
	private String getThemeLegendAddress(Theme theme) {
		// A null theme yields null, which sends getResourceContent to the unknown-layer icon.
		if (theme == null) {
			return null;
		}
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return LegendUtils.getThemeImageAddress(theme, cl);
	}

	@Override
	public void checkRequestEntityObjectValid(Object object) {
		// The only check is that the entity is not null.
		this.checkRequestEntityObjectNull(object);
	}

	/**
	 * Opens the address, decodes it with ImageIO, closes the stream in finally, and draws the
	 * source stretched onto a new canvas; aspect ratio is not kept, so a 32x16 source at 16x16 is
	 * squeezed horizontally.
	 */
	public BufferedImage getBufferedImage(String url, int width, int height) {
		InputStream input;
		try {
			input = new URL(url).openStream();
		} catch (MalformedURLException e1) {
			throw new IllegalStateException(
					resourceManager
							.getMessage(MapRestResource.LegendResourcePathToURLError
									.name(), url), e1);
		} catch (IOException e1) {
			throw new IllegalStateException(
					resourceManager
							.getMessage(MapRestResource.LegendResourceGetBufferedImageURLopenStreamError
									.name(), url), e1);
		}
		// ARGB keeps transparent areas of the source icon transparent after scaling.
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		BufferedImage sourceImage;
		try {
			sourceImage = ImageIO.read(input);
		} catch (IOException e) {
			throw new IllegalStateException(
					resourceManager
							.getMessage(MapRestResource.LegendResourceGetBufferedImageReadStreamError
									.name(), url), e);
		} finally {
			IOUtils.closeQuietly(input);
		}
		// 将原图缩放绘制到目标尺寸的图片上
		g.drawImage(sourceImage, 0, 0, width, height, null);
		return image;
	}

	/**
	 * Returns the context class loader captured in the constructor; getResourceContent fetches its
	 * own from the current thread instead.
	 */
	public ClassLoader getClassLoader() {
		return this.classLoader;
	}

	public Map getMapComponent() {
		return this.mapComponent;
	}
}
