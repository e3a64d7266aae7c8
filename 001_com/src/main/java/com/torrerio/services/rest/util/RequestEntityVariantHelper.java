/*
 * Picks the media type of a request's entity from an X-RequestEntity-ContentType header, then from
 * a query parameter of that name, and falls back to JSON when neither gives a non-empty value.
 */
package com.torrerio.services.rest.util;

import java.util.Iterator;
import java.util.Set;

import org.restlet.Request;
import org.restlet.data.Form;
import org.restlet.data.MediaType;
import org.restlet.representation.Variant;
import org.restlet.util.Series;

public class RequestEntityVariantHelper {

    public RequestEntityVariantHelper() {

    }

    public Variant getRequestEntityVariant(Request request) {
        Variant entityVariant = new Variant();
        String contentType = null;

        // 1、优先从请求头中读其ContentType
        Series headers = HttpUtil.getHeaders(request);
        if (headers != null) {
            Set set = headers.getNames();
            Iterator iterator = set.iterator();

            String namePart = findContentTypeHeader(iterator);
            // The matched name is used as found, so a header spelled in any letter case is read.
            contentType = namePart == null ? null : headers.getValues(namePart);

        }

        // 2、头中请求不到时从URL中尝试获取
        if (contentType == null) {
            // The query string is consulted only when no header value was found.
            Form form = request.getResourceRef().getQueryAsForm();
            Set names = form.getNames();
            Iterator iterator = names.iterator();

            String namePart = findContentTypeHeader(iterator);
            contentType = namePart == null ? null : form.getValues(namePart);

        }

        // An empty value counts as absent and leads to the JSON default below.
        if (contentType != null && !contentType.equals("")) {
            MediaType mediaType = new MediaType(contentType);
            entityVariant.setMediaType(mediaType);
        }
        // 如果以上方式都无法获取MediaType，则使用JSON
        if (entityVariant.getMediaType() == null) {
            entityVariant.setMediaType(MediaType.APPLICATION_JSON);
        }

        return entityVariant;
    }

    /**
     * Returns the first name equal to X-RequestEntity-ContentType, ignoring case, or null when the
     * iterator runs out.
     */
    private String findContentTypeHeader(Iterator iterator) {
        String namePart = null;
        while (iterator.hasNext()) {
            namePart = (String) iterator.next();
            if (namePart != null && namePart.equalsIgnoreCase("X-RequestEntity-ContentType")) {
                return namePart;
            }
        }
        return null;
    }
}
