/*
 * Returns a thumbnail image, as bytes, for the service named in the request path.
 * getResourceContent finds the service among the server manager's components and asks
 * getMapThumbnail for an image of the entire first map. It returns that image's bytes directly, or
 * fetches the image and re-encodes it as PNG when only a URL is given. Whenever no image is
 * available it falls back to getDefaultThumbnailBytes. That method loads a logo or a
 * locale-specific no-preview picture from the classpath, or a blank image when the file is not
 * found.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.impl.DefaultServicesContainer;
import com.torrerio.services.components.MapException;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.management.ServerManager;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.apache.commons.io.IOUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;

/**
 * 服务管理资源中-地图缩略图
 */
public class ThumbnailsResource extends ManagerResourceBase {
  private ResourceManager      resourceManager82 = ManagementResourceUtil.getResourceManager();
  private String               serviceName;
  
  public ThumbnailsResource(Context context, Request request, Response response) {
    super(context, request, response);
    buildBaseVariableMap();
  }
  
  private void buildBaseVariableMap() {
    this.setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    // The service name comes from the request attribute and selects the component in
    // getResourceContent.
    serviceName = (String) this.getRequest().getAttributes().get("serviceName");
  }
  
  @Override
  public Map<String, Object> getCustomVariableMap() {
    return super.getCustomVariableMapWithContent();
  }
  
  @Override
  public final Object getResourceContent() {
    ServerManager sm = getServerManager();
    MapImage mi = null;
    try {
      Map<String, Object> allComponents = sm.getAllComponents();
      Object component = allComponents.get(serviceName);
      if (component != null) {
        mi = getMapThumbnail(component);
      } else {
        // An unknown service name gets the logo image only when the services container is not a
        // DefaultServicesContainer; otherwise it falls through to the no-preview image.
        if (!(sm.getServerImpl().getServicesContainer() instanceof DefaultServicesContainer)) {
          return getDefaultThumbnailBytes(true);
        }
      }
    } catch (MapException e) {
      throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager82.getMessage("ThumbnailsResource.getThumbnails.error"), e);
    }
    // Order of preference: no image gives the no-preview picture, bytes are returned as they are,
    // and a URL is fetched. An image with neither bytes nor a URL also gets the no-preview
    // picture.
    if (mi == null) {
      return getDefaultThumbnailBytes(false);
    } else if (mi.imageData != null) {
      return mi.imageData;
    } else if (mi.imageUrl != null) {
      // The URL's port and host are rewritten to those of the current request before it is
      // fetched.
      mi.imageUrl = HttpUtil.replacePortPart(mi.imageUrl, getRequest());
      mi.imageUrl = Tool.replaceIPPart(mi.imageUrl, getRequest().getResourceRef().getHostDomain());
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
        String imageUrlDecoded = Reference.decode(mi.imageUrl);// URL decode
        BufferedImage bi = imageUrlDecoded.equals(mi.imageUrl) ? ImageIO.read(new URL(imageUrlDecoded)) : ImageIO.read(new URL(mi.imageUrl));
        // Whatever format the URL serves, the response is re-encoded as PNG.
        ImageIO.write(bi, "png", baos);
      } catch (MalformedURLException e) {
        throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager82.getMessage("ThumbnailsResource.getThumbnails.error"), e);
      } catch (IOException e) {
        throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager82.getMessage("ThumbnailsResource.getThumbnails.error"), e);
      }
      return baos.toByteArray();
      
    } else {
      return getDefaultThumbnailBytes(false);
    }
  }

  private byte[] getDefaultThumbnailBytes(boolean showLogo) {
	byte[] temp = null;  
	String imagePath = null;
	if(showLogo){
	  imagePath = "staticFiles/img/iserverlogologin.png";
	}else{
	  // The picture is chosen by the JVM default locale, not the client's; for example, en_US
	  // gives noPreview_en_US.png.
	  imagePath = "com/torrerio/services/rest/management/noPreview_" + Locale.getDefault().getLanguage() + "_"
	      + Locale.getDefault().getCountry() + ".png";
	}
    InputStream is = null;
    try {
      is = Thread.currentThread().getContextClassLoader().getResourceAsStream(imagePath);
      if (is == null) {
        return TileTool.getBlankImageByte(null, 256, 256, true);
      } else {
    	temp = TileTool.getBytesFromBufferedImage(ImageIO.read(is), "PNG");
    	return temp;
      }
    } catch (IOException e) {
      throw new HttpException(Status.SERVER_ERROR_INTERNAL, resourceManager82.getMessage("ThumbnailsResource.getThumbnails.error"), e);
    } finally {
      // closeQuietly also accepts null, so this runs even when the lookup found nothing.
      IOUtils.closeQuietly(is);
    } 
  }
  
  private ServerManager getServerManager() {
    return new ManagementRestUtil(getRestContext()).getServerManager();
  }
  
  private MapImage getMapThumbnail(Object mapService) throws MapException {
    if (mapService == null) {
      return null;
    } else if (!(mapService instanceof com.torrerio.services.components.Map)) {
      return null;
    }
    MapImage mi;
    com.torrerio.services.components.Map mapComponent = (com.torrerio.services.components.Map) mapService;
    // Only the first map name of a component is used for its thumbnail. A component with no maps
    // gives null and so the no-preview image.
    List<String> mapNames = mapComponent.getMapNames();
    if (mapNames == null || mapNames.size() == 0) {
      return null;
    }
    String mapName = mapNames.get(0);
    MapParameter mapParameter = mapComponent.getDefaultMapParameter(mapName);
    // The default parameter is set to return an image as binary data, with caching enabled, before
    // the full-extent render.
    mapParameter.returnImage = true;
    mapParameter.cacheEnabled = true;
    mapParameter.returnType = ReturnType.BINARY;
    
    // Maps without the MapImage capability give null, leading to the no-preview image.
    if (!mapComponent.support(mapName, MapCapability.MapImage)) {
      return null;
    }
    ImageOutputOption imageOutputOption = new ImageOutputOption();
    imageOutputOption.format = OutputFormat.PNG;
    mi = mapComponent.viewEntire(mapParameter, imageOutputOption);
    return mi;
  }
  
}
