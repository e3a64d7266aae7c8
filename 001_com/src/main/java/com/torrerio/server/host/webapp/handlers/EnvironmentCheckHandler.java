/*
 * Gates web requests on the server's setup state. init checks the license, the JDK and, outside
 * the Express edition, the UGO version, and records each outcome in flags. handle lets help,
 * tileworker and admin-setup paths pass, forwards setup and license paths to their servlets, and
 * sends other requests to the setup servlet while the environment check, admin creation or license
 * check is outstanding. The setup servlet gets a wrapped request whose step parameter names the
 * stage to show. init must run before handle, which relies on the servlets and flags it fills in.
 */
package com.torrerio.server.host.webapp.handlers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.data.License;
import com.torrerio.server.config.Config;
import com.torrerio.server.host.webapp.FetchLicInfoJaxrsServletForJersey;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.SetupPageJaxrsApplication;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.rest.JaxrsServletForJersey;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 环境检查的Handler
 */
public class EnvironmentCheckHandler extends AbstractHandler {

    /**
     * Configuration property key; only the value false, in any case and trimmed, turns the
     * environment check off.
     */
    private static final String ENV_CHECK_ENABLED_PROPERTY = "envCheckEnabled";
    /**
     * Defaults to true and is replaced in init from configuration.
     */
    private boolean envCheckNeeded = true;
    private boolean envCheckPassed = false;
    /**
     * True only when the license code was zero; while it is false, every path not matched earlier
     * in handle is sent to setup.
     */
    private boolean licenseChecked = false;

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(EnvironmentCheckHandler.class);

    private FetchLicInfoJaxrsServletForJersey licInfoServlet;
    /**
     * Only a positive answer is cached, so once an admin is found the helper is never asked again.
     */
    private boolean adminExistsCached;
    private boolean adminSecurityEnabled;
    private ServerSecurityHelper securityHelper;
    private JaxrsServletForJersey setupServlet;
    /**
     * Set by checkLicense or by an InvalidLicenseException in init; it lets a few login and
     * manager paths through and selects the licsetup step.
     */
    private boolean licenseInvalid;
    /**
     * Set when the UGO or JDK check fails outside the Express edition, or when a native library
     * link fails; it selects the envsetup step.
     */
    private boolean envCheckFailed=false;
    private ServletContext servletContext;

    private static final String SETUP_PATH = "/_setup";
    /**
     * System property name, set to false whenever a check fails in init; nothing here sets it to
     * true.
     */
    public static final String IS_ENVCHECK_OK = "isEnvCheckOK";

    public EnvironmentCheckHandler(List<AbstractHandler> innerBeans) {
        super(innerBeans);
    }

    public EnvironmentCheckHandler() {
        super();
    }

    /**
     * A failure in the setup servlet's first init stops startup with an IllegalStateException,
     * while a ServletException from the later init calls is only logged.
     */
    @Override
    public void init(FilterConfig filterConfig) {
        this.licInfoServlet = new FetchLicInfoJaxrsServletForJersey();
        this.setupServlet = new JaxrsServletForJersey();
        try {
            this.setupServlet.init(getServletConfig(filterConfig));
        } catch (ServletException e) {
            throw new IllegalStateException(e);
        }
        this.setupServlet.setJaxrsApplicationClass(SetupPageJaxrsApplication.class);
        this.securityHelper = getInnerBean(ServerSecurityHelper.class);
        try {
            ServletConfig servletConfig = getServletConfig(filterConfig);
            if (servletConfig != null && servletConfig.getServletContext() != null) {
                // Publishes the security helper into the servlet context; this step is skipped
                // when no context is available.
                HandlerTools.InstallServerSecurityHelper(servletConfig.getServletContext(), securityHelper);
            }
            licInfoServlet.init(servletConfig);
            setupServlet.init(servletConfig);
        } catch (ServletException e) {
            logger.error(e.getMessage(), e);
        }
        //判断环境，初始化envCheckNeeded
        servletContext = filterConfig.getServletContext();
        envCheckNeeded = isEnvCheckEnabled(servletContext);
        //考虑集群下可控环境
        Config config = HostTool.getConfig(servletContext);
        initClusterControllableEvn(config);
        //根据已经完成的初始化来读取adminSecurityEnabled

        adminSecurityEnabled = isAdminSecurityEnabledOrNot();
        logger.info(resourceManager.getMessage(Resource.IsNeedCheck.name(), String.valueOf(envCheckNeeded)));
        try {
            // An exception from the license check leaves licenseChecked false, so handle keeps
            // sending requests to setup.
            this.licenseChecked = checkLicense();
            // In the Express edition, only the JDK version decides envCheckPassed, the UGO check
            // is not run and envCheckFailed stays false, whatever envCheckNeeded holds.
            if (ServerLicenseChecker.isExpress()) {
                if (licenseChecked) {
                    //在无锁版下，licence检测即为硬件锁的检测
                    ServerLicenseChecker.setHardWareKeyExist(licenseChecked);

                }
                //判断环境，envCheckPassed为true时，不弹出环境安装界面
                envCheckPassed = checkJdkVersion();

            } else {
                if (envCheckNeeded) {
                    // The && stops early, so the JDK check runs only when the UGO check passes.
                    if (checkUgoVersion() && checkJdkVersion() ) {
                        envCheckPassed = true;
                    } else {
                        envCheckFailed=true;
                        System.setProperty(IS_ENVCHECK_OK,String.valueOf(false));

                    }
                }
            }

        } catch (UnsatisfiedLinkError e) {
            // A native library that cannot be linked during the checks is treated as a failed
            // environment.
            envCheckFailed=true;
            System.setProperty(IS_ENVCHECK_OK,String.valueOf(false));
        } catch (InvalidLicenseException e){
            licenseInvalid = true;
            System.setProperty(IS_ENVCHECK_OK,String.valueOf(false));
        }

    }

    @Override
    public void handle(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // Paths that return without calling setHandleFinished are left unmarked; forwarded
        // requests are marked after the forward.
        String path = getPathInfo(request);
        if (path.startsWith("/help/") || path.equalsIgnoreCase("/help")) {
            //无论怎样，都允许进行帮助
            return;
        } else if (path.startsWith("/tileworker")) {
            return;
        } else if (path.startsWith("/manager/setupAdmin")) {
            if (!isAdminExists()) {
                request.setAttribute("setAdmin.request", true);
            }
            return;
        } else if (path.startsWith(SETUP_PATH)) {
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(SETUP_PATH, setupServlet);
            requestDispatcher.forward(request, response);
            setHandleFinished(request);
            return;
        } else if (path.startsWith("/_lic")) {
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher("/", licInfoServlet);
            requestDispatcher.forward(request, response);
            setHandleFinished(request);
            return;
        } else if ((envCheckNeeded && !envCheckPassed && !path.equalsIgnoreCase("help/index.html")) || !isAdminExists() || !licenseChecked) {
            if (path.startsWith("/_initServer/") || path.equalsIgnoreCase("/_initServer")) {
                return;
            }
            // With an invalid license, these login and manager paths are still let through instead
            // of being sent to setup.
            if(licenseInvalid && (path.startsWith("/security/login") || path.startsWith("/manager/filechooser")
                || path.startsWith("/manager/static") || path.startsWith("/manager/includeJs") || path.startsWith("/manager/license")
                || path.startsWith("/manager/filemanager"))){
                return;
            }
            String servletPath = "";
            String requestUri = "";
            String requestUrl = "";
            String step = "";
            WebAppRequestDispatcher requestDispatcher = new WebAppRequestDispatcher(SETUP_PATH, setupServlet);
            if (request.getMethod().equalsIgnoreCase("GET")) {
                //如果是处理get请求，则从头开始
                servletPath = request.getContextPath();
                requestUri = servletPath + SETUP_PATH;
                requestUrl = request.getScheme() + "://" + request.getHeader("Host") + requestUri;
            } else {
                requestUri = request.getRequestURI();
                requestUrl = request.getRequestURL().toString();
            }

            // Steps are chosen in this order of priority. If none applies, for example in the
            // Express edition after a failed JDK check, step stays empty.
            if (!isAdminExists()) {
                step = "adminsetup";
            } else if (envCheckFailed) {
                step = "envsetup";
            } else if (licenseInvalid) {
                step = "licsetup";
            }
            SetupPageRequestWrapper requestWrapper = new SetupPageRequestWrapper(request, requestUri, requestUrl, step);
            requestDispatcher.forward(requestWrapper, response);
            setHandleFinished(request);
            return;
        }
    }

    /**
     * 检查UGO的版本：读取License类所在jar包中的manifest文件，
     * 以其中Manifest-Version对应的值作为所需的UGO版本号，与系统安装的UGO版本比较。
     */

    private boolean checkUgoVersion() {
        // Returns false when the code source URI is invalid, when the jar cannot be read, or when
        // the system UGO version is empty.
        boolean isNo = false;
        URI uri = null;
        try {
            uri = License.class.getProtectionDomain().getCodeSource().getLocation().toURI();
        } catch (URISyntaxException e1) {
            logger.error(e1.getMessage());
            return isNo;
        }
        String path = new File(uri.getSchemeSpecificPart()).getAbsolutePath();

        int index = path.indexOf(".jar");
        // Cuts from just after the first '/' to the end of .jar; on systems other than Windows the
        // leading '/' is restored below, so /opt/lib/a.jar becomes opt/lib/a.jar and then
        // /opt/lib/a.jar again.
        path = path.substring(path.indexOf('/') + 1, index + 4);
        String os = (String) System.getProperties().get("os.name");
        if (!os.toLowerCase().contains("windows")) {
            path = "/" + path;
        }
        JarFile jarFile = null;
        Manifest mafManifest = null;
        try {
            jarFile = new JarFile(path);
            mafManifest = jarFile.getManifest();
            Attributes attr = mafManifest.getMainAttributes();

            //获取MANIFEST.MF中的Manifest-Version对应的值作为UGO版本号
            String manifestVersion = attr.getValue("Manifest-Version");
            logger.info(resourceManager.getMessage(Resource.IserverUsedUGOVersion.name(), manifestVersion));


            // 用户系统所安装UGO的版本号
            String UGOVersion = Tool.getSystemUGOVersion();
            logger.info(resourceManager.getMessage(Resource.SystemUsedUGOVersion.name(), UGOVersion));
            String ugoPath = Tool.getSystemUGOPath();
            logger.info(resourceManager.getMessage(Resource.SystemUsedUGOPath, ugoPath));


            if (!"".equals(UGOVersion)) {
                // Passing this call, made with true, sets the result to true; failing the second
                // call, made with false, only logs a warning and leaves the result unchanged.
                if (Tool.isGreatUGOVersion(UGOVersion, manifestVersion, true)) {
                    isNo = true;
                    if (!Tool.isGreatUGOVersion(UGOVersion, manifestVersion, false)) {
                        logger.warn(resourceManager.getMessage(Resource.UsedUGOVersionTooLow.name(), manifestVersion, Tool.getSystemUGOPath(), UGOVersion));
                    }
                }
            }

        } catch (IOException e) {
            logger.error(e.getMessage());
        } finally {
            // Closing in finally releases the jar even when reading the manifest fails.
            try {
                if (jarFile != null) {
                    jarFile.close();
                }
            } catch (IOException e) {
                logger.debug(e.getMessage(), e.getCause());

            }
        }
        logger.info(resourceManager.getMessage(Resource.UGOVersionCheckResult.name(), String.valueOf(isNo)));
        return isNo;
    }

    /**
     * 检查Licence的合法性
     */
    private boolean checkLicense() {
        // A code of zero from LicenseChecker counts as valid. licenseInvalid is updated as a side
        // effect, which changes the setup step that handle picks.
        boolean licenceOK = false;
        LicenseChecker.checkLicense();
        if (LicenseChecker.getCode() == 0) {
            licenceOK = true;
        }
        logger.info(resourceManager.getMessage(Resource.licenceCheckResult.name(), String.valueOf(licenceOK)));
        licenseInvalid=!licenceOK;
        return licenceOK;
    }

    /**
     * 检查JDK版本
     */
    private boolean checkJdkVersion() {

        // Any failure, such as a missing bundle or key, is logged and yields false.
        boolean isCheck = false;
        try {

            String javaVersion = ResourceBundle.getBundle("com.torrerio.setup.setup").getString("java_version");
            logger.info(resourceManager.getMessage(Resource.RequiredJDKVersion.name(), javaVersion));
            String systemVersion = System.getProperty("java.version");
            logger.info(resourceManager.getMessage(Resource.SystemUsedJDKVersion.name(), systemVersion));
            String path = System.getProperty("java.home");
            logger.info(resourceManager.getMessage(Resource.SystemUsedJavaPath, path));
            if (Tool.isGreaterJavaVersion(systemVersion, javaVersion)) {
                isCheck = true;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }


        logger.info(resourceManager.getMessage(Resource.JDKVersionCheckResult.name(), String.valueOf(isCheck)));
        return isCheck;
    }

    /**
     * 根据{@link #adminSecurityEnabled}判断当前是否已经设置过admin
     */
    protected boolean isAdminExists() {
        // Returns true without asking the helper when admin security is off or no helper is
        // registered, so setup never waits for an admin in that case.
        ServerSecurityHelper helper = getInnerBean(ServerSecurityHelper.class);
        if (!adminSecurityEnabled || helper == null) {
            return true;
        }
        if (adminExistsCached) {
            return true;
        }
        adminExistsCached = helper.isAdminExistsOrNot();
        return adminExistsCached;
    }

    /**
     * Missing config, properties or value all keep the check on; for example, ' FALSE ' disables
     * it, while no does not.
     */
    private boolean isEnvCheckEnabled(ServletContext servletContext) {
        com.torrerio.server.config.Config config = HostTool.getConfig(servletContext);
        if(config == null){
            return true;
        }
        Map<?, ?> props = config.getProperties();
        if (props == null) {
            return true;
        }
        String value = (String) props.get(ENV_CHECK_ENABLED_PROPERTY);
        if (value == null) {
            return true;
        }
        value = value.trim();
        return !"false".equalsIgnoreCase(value);
    }

    /**
     * Presents the setup servlet with a rewritten URI and URL and a single step parameter.
     */
    private static class SetupPageRequestWrapper extends HttpServletRequestWrapper {
        private String requestUri;
        private String requestUrl;
        private String step;

        public SetupPageRequestWrapper(HttpServletRequest request) {
            super(request);
        }

        public SetupPageRequestWrapper(HttpServletRequest request, String requestUri, String requestUrl, String step) {
            super(request);
            this.requestUri = requestUri;
            this.requestUrl = requestUrl;
            this.step = step;
        }

        @Override
        public String getRequestURI() {
            return this.requestUri;
        }

        @Override
        public StringBuffer getRequestURL() {
            return new StringBuffer(this.requestUrl);
        }

        @Override
        public String getParameter(String key) {
            // The key step matches in any case; the original request parameters are hidden, and
            // every other key returns an empty string.
            if ("step".equalsIgnoreCase(key)) {
                return this.step;
            }
            return "";
        }
    }

}
