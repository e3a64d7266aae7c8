/*
 * Loads XSD schema text through SchemaTool rooted at "schemas". Commas in the requested name
 * become slashes, and any failure is wrapped in a WMTSServiceException with a localized message.
 */
package com.torrerio.services.wmts;

import com.torrerio.services.ogc.SchemaTool;
import com.torrerio.services.resource.WMTSResource;
import com.torrerio.services.util.TypedResourceManager;

final class WMTSSchema {

    private WMTSSchema() {
    }

    private static TypedResourceManager<WMTSResource> resourceManager = new TypedResourceManager<WMTSResource>(
            WMTSResource.class);

    /**
     * replaceAll takes a regex, but a comma has no special meaning in one; for example, "a,b.xsd"
     * becomes "a/b.xsd".
     */
    private static String normalizeUri(String uri)
    {
        return uri.replaceAll(",", "/");
    }

    /**
     * 获取 Schema 文件内容。
     *
     * @param uri Schema 文件对应的 URI。
     * @param baseUrl
     *            Schema 文件中要包含的服务地址的基 URL。
     * @return Schema 文件内容。
     */
    public static String getShemaString(String uri, String baseUrl)
    {
        SchemaTool schemaTool = new SchemaTool("schemas");
        // normalizeUri runs inside the try block, so a NullPointerException from a null uri is
        // also wrapped in WMTSServiceException.
        try
        {
            return schemaTool.getSchemaContent(normalizeUri(uri),baseUrl);
        }
        catch (Exception e)
        {
            throw new WMTSServiceException(resourceManager.getMessage(
                    WMTSResource.WMTSRESOURCE_GETXSDERROR, new Object[0]), e);
        }
    }

}
