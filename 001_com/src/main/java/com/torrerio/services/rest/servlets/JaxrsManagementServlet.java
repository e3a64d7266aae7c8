/*
 * Sets up the management JAX-RS servlet. init creates a multipart upload parser and stores it in
 * the servlet context, together with the file-upload task resources, where ContextAttUtil can
 * fetch them. ManagementJaxrsApplication picks the provider and resource classes that Jersey
 * registers. Two HTML writers split the work by annotation: a resource method marked NoFTL is
 * written by the JSON-based FileInfoItemHTMLWriter, and any other by the template-based
 * HTMLWriter.
 */
package com.torrerio.services.rest.servlets;

import com.google.common.collect.Sets;
import com.torrerio.services.rest.ExtendedResources;
import com.torrerio.services.rest.JaxrsApplication;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.rest.decoders.XMLDecoder;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.encoders.TemplateEncoder;
import com.torrerio.services.rest.jaxrsresources.impl.ContextAttUtil;
import com.torrerio.services.rest.jaxrsresources.impl.FileUploadTaskResource;
import com.torrerio.services.rest.jaxrsresources.impl.FileUploadTasksResource;
import com.torrerio.services.rest.jaxrsresources.impl.ManagerIndex;
import com.torrerio.services.rest.jaxrsresources.impl.NoFTL;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class JaxrsManagementServlet extends JaxrsServletForJersey {
    private static final long serialVersionUID = -4640421836929430427L;
    /**
     * Transient fields are skipped on serialization; init recreates this one, so it is only usable
     * after init has run.
     */
    private transient ServletFileUpload upload;

    protected String getJaxrsApplicationName() {
        return ManagementJaxrsApplication.class.getName();
    }

    @Override
	public void init(ServletConfig config) throws ServletException {
    	super.init(config);
    	upload= new ServletFileUpload(new DiskFileItemFactory());
    	ContextAttUtil.setServletFileUpload(config.getServletContext(), upload);
    	ContextAttUtil.setFileUploadTasks(config.getServletContext(),new FileUploadTasksResource());
    	ContextAttUtil.setFileUploadTask(config.getServletContext(),new FileUploadTaskResource());
    	
		// If a current resource exists, its thread-local state is cleared on the initializing
		// thread.
		if (JaxrsResourceBase.getCurrent()!=null) {
			JaxrsResourceBase.getCurrent().clearThreadLocal();
		}
    	// UTF-8 header encoding lets multipart part headers, such as non-ASCII file names, decode
    	// correctly. It is applied after the parser is already stored in the context, so that same
    	// object gets it.
    	upload.setHeaderEncoding("UTF-8");
	}

	@SuppressWarnings("rawtypes")
    public static class ManagementJaxrsApplication
            extends JaxrsApplication {

        /**
         * Static and shared by every instance; anything added here is merged on top of the
         * parent's singletons in getSingletons.
         */
        public final static Set<Object> singletons = Sets.newHashSet();

        public final ExtendedResources extendedResources = new ExtendedResources().throw404IfNull(true);
        
        public ManagementJaxrsApplication(@Context ServletConfig servletConfig){
            super(servletConfig);
        }

        /**
         * Starts from the management index, the XML decoder and the NoFTL HTML writer, lets
         * addSysProvider add system providers, then removes TemplateEncoder and adds HTMLWriter.
         * The removal comes after addSysProvider, so a TemplateEncoder entry added there is
         * dropped too, and HTML output always goes through the NoFTL check.
         */
        protected Set<Class<?>> loadClassByComponents() {
            Set<Class<?>> classes = new HashSet<>();
            classes.add(ManagerIndex.class);
            classes.add(XMLDecoder.class);
            classes.add(FileInfoItemHTMLWriter.class);

            addSysProvider(classes);
            
            // 管理服务只需要使用HTML
            classes.remove(TemplateEncoder.class);
            classes.add(HTMLWriter.class);

            return classes;
        }

        @Override
        public Set<Object> getSingletons() {
            // Builds a new set on each call, so callers can't change the parent's set or the
            // static singletons through the result.
            Set<Object> result = Sets.newHashSet(super.getSingletons());
            result.addAll(singletons);
            return result;
        }
    }


    @Provider
    @Produces({ MediaType.TEXT_HTML})
    public static class FileInfoItemHTMLWriter extends JsonEncoder {
        // Accepts only methods annotated NoFTL; within the TEXT_HTML declared by Produces, the
        // class, type and media type are not checked.
        public boolean isWriteable(Class clz, Type type, Annotation[] annotations, MediaType mediaType) {
            return noFTL(annotations);
        }
    }

    public static class HTMLWriter extends TemplateEncoder {

        public HTMLWriter(@Context ServletConfig servletContext, @Context HttpServletRequest request) {
            super(servletContext, request);
        }

        @Override
        public boolean isWriteable(Class clz, Type type, Annotation[] annotations, MediaType mediaType) {
            // Refuses NoFTL methods so that they fall to FileInfoItemHTMLWriter; for any other
            // method, the template encoder's own rule decides.
            return noFTL(annotations) ? false : super.isWriteable(clz, type, annotations, mediaType);
        }
    }

    /**
     * Linear scan that returns true at the first NoFTL annotation, and false for an empty array.
     */
    private static boolean noFTL(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation instanceof NoFTL) {
                return true;
            }
        }
        return false;
    }	

}
