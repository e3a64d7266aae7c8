/*
 * Serves admin-only JAX-RS endpoints that publish and preview a home page configuration, plus a
 * GET that streams script or stylesheet files from the application's WEB-INF/config folder without
 * any user check. The publish, preview, save and cancel endpoints require a current user with the
 * ADMIN role and delegate the work to HomeConfigComponent. Only when the component reports success
 * do they change two session attributes: preview sets "preview" and "homeConfigId", save and
 * cancel remove both, and publish removes only "preview". The file endpoint takes the extension
 * from the Accept header and refuses paths that resolve outside the config folder.
 */
package com.torrerio.iportal.web.rest.resources.impl;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.components.HomeConfigComponent;
import com.torrerio.iportal.web.rest.resources.IPortalResource;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.UrlpostfixMapping;
import com.torrerio.services.security.User;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.restlet.data.Status;

public class HomeConfigResource extends IportalJaxrsResourceBase {
    /**
     * Shared by all instances; supplies the error message text for the IPortalResource keys used
     * in the exceptions below.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.iportal.web.rest.resources.IPortalResource");

    /**
     * Field initializers run before any constructor body, so this beanFactory lookup happens even
     * when the package-private constructor then replaces the component.
     */
    HomeConfigComponent homeConfigComponent = (HomeConfigComponent)beanFactory.getBean("homeConfigComponent");

    public HomeConfigResource() {
    }

    /**
     * Lets code in this package supply the component; it overwrites the one already fetched from
     * beanFactory.
     */
    HomeConfigResource(HomeConfigComponent homeConfigComponent) {
        this.homeConfigComponent = homeConfigComponent;
    }

    @POST
    @Path("/publish")
    public MethodResult publishConfig(@Context HttpServletRequest request,IportalHomeConfig config){
        User user = getCurrentUser();
        // A missing login (null user) and a non-admin user both get the same 401 response.
        if (user != null && user.isRole("ADMIN")) {
            // A null body is rejected with 400 before anything is stamped or stored.
            if (config == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalHomeConfig"));
            }
            MethodResult methodResult = new MethodResult();
            // The server sets the admin's name on the config, replacing any userName the client
            // sent.
            config.setUserName(user.name);
            boolean success = this.homeConfigComponent.publish(config);
            // On failure setSucceed is never called and the session is left as it was.
            if (success) {
                HttpSession session = request.getSession();
                // Only the preview flag is cleared here; "homeConfigId" stays in the session until
                // save or cancel removes it.
                session.removeAttribute("preview");
                methodResult.setSucceed(true);
                // The id is read from config after publish returns.
                methodResult.setNewResourceID(config.getId().toString());
            }
            return methodResult;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }

    }
    @POST
    @Path("/preview")
    public MethodResult preiview(@Context HttpServletRequest request,IportalHomeConfig config){
        User user = getCurrentUser();
        if (user != null && user.isRole("ADMIN")) {
            if (config == null) {
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "IportalHomeConfig"));
            }
            config.setUserName(user.name);
            MethodResult methodResult = new MethodResult();
            // Same checks and stamping as publish, but the component stores the config as a
            // preview.
            boolean success = this.homeConfigComponent.preview(config);
            if (success) {
                HttpSession session = request.getSession();
                // These two attributes record that the session is in preview mode and which config
                // it shows; savePreview and cancelPreview clear both.
                session.setAttribute("preview",true);
                session.setAttribute("homeConfigId",config.getId());
                methodResult.setSucceed(true);
                methodResult.setNewResourceID(config.getId().toString());
            }
            return methodResult;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
    }

    @PUT
    @Path("/preview/save")
    public MethodResult savePreview(@Context HttpServletRequest request,Integer configId){
        User user = getCurrentUser();
        if (user != null && user.isRole("ADMIN")) {
            // The id comes from the request body, and a missing id gives 400.
            if(configId == null){
                throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                        resourceManager.getMessage(IPortalResource.ALLRESOURCE_PARAM_IS_NULL, "configId"));
            }
            MethodResult methodResult = new MethodResult();
            // The component decides by this id which preview becomes the saved config.
            boolean success = homeConfigComponent.savePreviewConfig(configId);
            if(success){
                HttpSession session = request.getSession();
                session.removeAttribute("preview");
                session.removeAttribute("homeConfigId");
                methodResult.setSucceed(true);
            }
            return methodResult;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
    }

    @GET
    @Path("/preview/cancel")
    @Produces(MediaType.APPLICATION_JSON)
    public MethodResult cancelPreview(@Context HttpServletRequest request){
        // The result is created before the role check; a non-admin still gets the 401 exception,
        // not this result.
        MethodResult methodResult = new MethodResult();
        User user = getCurrentUser();
        if (user != null && user.isRole("ADMIN")) {
            // No id is passed, so the component alone decides which preview config is deleted.
            boolean success = homeConfigComponent.deletePreviewConfig();
            if(success){
                HttpSession session = request.getSession();
                session.removeAttribute("preview");
                session.removeAttribute("homeConfigId");
                methodResult.setSucceed(true);
            }
            return methodResult;
        } else {
            throw new HttpException(Status.CLIENT_ERROR_UNAUTHORIZED,
                    resourceManager.getMessage(IPortalResource.ALLRESOURCE_ADMIN_LOGIN_FIRST));
        }
    }


    @GET
    @Path("/{configType}/{configFile}")
    @Produces({"text/javascript","application/javascript","text/css"})
    public InputStream getHomeConfigJs(@PathParam("configType") String configType,@PathParam("configFile") String configFileName,@Context HttpServletRequest request) throws FileNotFoundException {
        // Stays null, and null is returned, when the file does not exist or lies outside the
        // config folder.
        InputStream inputStream = null;

        String accept = request.getHeader("Accept");
        // The extension is the first postfix UrlpostfixMapping gives for the Accept header; an
        // empty list makes get(0) throw IndexOutOfBoundsException, and the configType path value
        // is never used.
        List<String> postfixs = UrlpostfixMapping.getPostfixs(accept);
        String lastOne = postfixs.get(0);
        String configDir = Tool.getApplicationPath("./WEB-INF/config");
        String filename = configDir + File.separator + configFileName;
        // For example, if the first postfix is "js" and configFile is "home", the file is
        // <configDir>/home.js.
        File file = new File(filename+"."+lastOne);
        // The containment check runs first, so exists() is only called for paths inside the config
        // folder.
        if(isInsideFolder(file, configDir) && file.exists()){
            // The stream is handed back to the framework to write out; this method does not close
            // it.
            inputStream = new FileInputStream(file);
        }
        return inputStream;
    }

    /**
     * Both paths are made absolute and normalized, so ".." segments are resolved in the text
     * before comparison; Path.startsWith matches whole name elements, so "config2/x" is not inside
     * "config". The folder itself does not count as inside. Example: base /app/WEB-INF/config and
     * file /app/WEB-INF/config/../web.xml.js normalize to /app/WEB-INF/web.xml.js, which gives
     * false.
     */
    private static boolean isInsideFolder(File file, String folder) {
        try {
            java.nio.file.Path base = new File(folder).toPath().toAbsolutePath().normalize();
            java.nio.file.Path target = file.toPath().toAbsolutePath().normalize();
            return target.startsWith(base) && !target.equals(base);
        } catch (InvalidPathException e) {
            return false;
        }
    }

}
