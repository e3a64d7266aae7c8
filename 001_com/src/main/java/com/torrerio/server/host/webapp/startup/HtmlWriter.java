/*
 * JAX-RS body writer for HtmlInfo responses. It looks up the named FreeMarker template under
 * /templates on the context class loader, in the given locale, and renders the content object into
 * the response as UTF-8 HTML. One FreeMarker Configuration is built in the constructor and reused
 * for every response.
 */
package com.torrerio.server.host.webapp.startup;

import com.google.common.base.Charsets;
import com.torrerio.services.util.ClassUtils;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Locale;

import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyWriter;
import javax.ws.rs.ext.Provider;

import org.apache.commons.io.IOUtils;

/**
 * 用于将 RESTful 返回值作为内容放入指定的 freemarker 模板，输出为 HTML。
 * 配合 {@link com.torrerio.server.host.webapp.startup.HtmlInfo} 使用。
 */
@Provider
@Produces(MediaType.TEXT_HTML)
public class HtmlWriter implements MessageBodyWriter<HtmlInfo<?>> {

    private Configuration configuration;

    public HtmlWriter() {
        Configuration configuration = new Configuration(Configuration.VERSION_2_3_23);
        DefaultObjectWrapper defaultObjectWrapper = new DefaultObjectWrapper(Configuration.VERSION_2_3_23);
        // Lets templates read the public fields of the content object, not only its getters.
        defaultObjectWrapper.setExposeFields(true);
        configuration.setObjectWrapper(defaultObjectWrapper);
        // Maps the English locale to UTF-8 template decoding.
        configuration.setEncoding(Locale.ENGLISH, Charsets.UTF_8.name());
        configuration.setTemplateLoader(new ClassTemplateLoader(ClassUtils.contextLoader(), "/templates"));
        this.configuration = configuration;
    }

    @Override
    public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // Uses an exact class comparison, so subclasses of HtmlInfo are not handled here.
        return HtmlInfo.class.equals(type);
    }

    @Override
    public long getSize(HtmlInfo<?> o, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType) {
        // 忽略
        return -1L;
    }

    @Override
    public void writeTo(HtmlInfo<?> object, Class<?> type, Type genericType, Annotation[] annotations, MediaType mediaType,
                        MultivaluedMap<String, Object> httpHeaders, OutputStream entityStream) throws IOException, WebApplicationException {

        Writer writer = new OutputStreamWriter(entityStream, Charsets.UTF_8);
        try {
            // FreeMarker's localized lookup first tries locale-specific variants of the name, such
            // as starting_zh_CN.html, before the plain name.
            Template template = configuration.getTemplate(object.template, object.locale);
            template.process(object.content, writer);
            writer.flush();
        } catch (TemplateException e) {
            // Wrapped so that template errors leave through the IOException the interface allows.
            throw new IOException(e);
        } finally {
            // Closing the writer also closes the entity stream.
            IOUtils.closeQuietly(writer);
        }
    }
}
