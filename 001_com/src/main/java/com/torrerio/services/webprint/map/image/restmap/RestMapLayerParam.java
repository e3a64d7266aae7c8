/*
 * Holds the settings for one REST map layer (endpoint URL, layer name, image format, HTTP method
 * and optional credential JSON) on top of the inherited layer parameters, with PNG and GET as
 * defaults.
 */
package com.torrerio.services.webprint.map.image.restmap;

import org.mapfish.print.map.tiled.AbstractWMXLayerParams;
import org.mapfish.print.parser.HasDefaultValue;
import org.mapfish.print.wrapper.json.PJsonObject;
import org.springframework.http.HttpMethod;

public class RestMapLayerParam extends AbstractWMXLayerParams {

  public String url;
  public String name;
  @HasDefaultValue
  public String imageFormat = "image/png";
  @HasDefaultValue
  public HttpMethod method = HttpMethod.GET;
  @HasDefaultValue
  public PJsonObject credential;

  public RestMapLayerParam() {
  }

  /**
   * Copy constructor: super(other) copies the inherited parameters, and the credential reference
   * is shared, not cloned.
   */
  public RestMapLayerParam(RestMapLayerParam other) {
    super(other);
    this.url = other.url;
    this.name = other.name;
    this.imageFormat = other.imageFormat;
    this.method = other.method;
    this.credential = other.credential;
  }

  public final String getUrl() {
    return url;
  }
}
