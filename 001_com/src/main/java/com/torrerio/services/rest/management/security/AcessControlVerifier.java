/*
 * Decides for each Restlet request whether it may go on, returning a valid or invalid result and
 * setting a status or redirect on the response when it refuses. verify applies its checks in a
 * fixed order: cluster control mode (token or static path only), then the access control switch,
 * then exempt paths from except, then the login redirect, and last whether an administrator
 * exists. Every path is matched against rootPath joined with a configured relative URL or pattern.
 * The setters change the mode, token and license flag after construction, and later calls to
 * verify see the new values.
 */
package com.torrerio.services.rest.management.security;

import com.torrerio.services.rest.UserIdContainer;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.security.Manager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;
import org.restlet.security.Verifier;

public class AcessControlVerifier implements Verifier {


    private String rootPath;

    private String setupAdminRelativeURL;
    private String applyLicenseRelativeURL;

    /**
     * The constructors copy the caller's list, so later changes to it are not seen here. It stays
     * null when none is given, and except then allows only the built-in exemptions.
     */
    private List<String> exceptiveUrlPatterns;

    private boolean accessControl;

    /**
     * iExpress license是否存在
     */
    private boolean iExpressLicenseExists;

    /**
     * When true, verify skips every other rule and admits only requests that carry controlToken or
     * ask for static resources.
     */
    private boolean clusterControllable;

    /**
     * Null until setClusterControlToken supplies a value.
     */
    private String controlToken;

    /**
     * This constructor leaves applyLicenseRelativeURL null and iExpressLicenseExists false.
     */
    public AcessControlVerifier(String rootPath, String setupAdminRelativeURL,
            List<String> exceptiveUrlPatterns, boolean accessControl) {
        super();
        this.rootPath = rootPath;
        this.setupAdminRelativeURL = setupAdminRelativeURL;
        if ( exceptiveUrlPatterns != null ) {
            this.exceptiveUrlPatterns = new ArrayList<String>( exceptiveUrlPatterns );
        }
        this.accessControl = accessControl;
    }

    /**
     * iExpress验证构造
     * 
     * <p>
     * Title: AcessControlVerifier
     * </p>
     * 
     * <p>
     * Description: 增添最后一个构造参数 iExpressLicenseExists ，说明当前是否存在有效的iExpress License
     * </p>
     * 
     * @param rootPath rootPath
     * @param applyLicenseRelativeURL license路径
     * @param setupAdminRelativeURL 设置管理员路径
     * @param exceptiveUrlPatterns exceptiveUrlPatterns
     * @param accessControl 是否控制访问权限
     * @param iExpressLicenseExists 是否存在有效License
     */
    public AcessControlVerifier(String rootPath, String applyLicenseRelativeURL,
            String setupAdminRelativeURL, List<String> exceptiveUrlPatterns,
            boolean accessControl, boolean iExpressLicenseExists) {
        super();
        this.rootPath = rootPath;
        this.applyLicenseRelativeURL = applyLicenseRelativeURL;
        this.setupAdminRelativeURL = setupAdminRelativeURL;
        if ( exceptiveUrlPatterns != null ) {
            this.exceptiveUrlPatterns = new ArrayList<String>( exceptiveUrlPatterns );
        }
        this.accessControl = accessControl;
        this.iExpressLicenseExists = iExpressLicenseExists;
    }

    @Override
    public int verify(Request request, Response response ) {
        // Passing true decodes the path before the prefix checks below.
        String path = request.getResourceRef().getPath( true );
        // 集群场景, 打开重启关闭干预
        if( clusterControllable ) {
            String token = getToken(request);
            // 配置了管理器 shutdown|restart 指令使用的token 则允许访问
            if ( ( token!=null && token.equals(controlToken) ) || path.startsWith( rootPath + "/static" ) ) {
                return Verifier.RESULT_VALID;
            }
            // 否则无权访问
            response.setStatus( Status.CLIENT_ERROR_FORBIDDEN);
            return Verifier.RESULT_INVALID;
        }
        // With access control turned off, every request is admitted.
        if ( !isAccessControl() ) {
            return Verifier.RESULT_VALID;
        }
        // 下面的资源不需要控制
        if ( except( request ) ) {
            return Verifier.RESULT_VALID;
        }
        // 登录页面
        if ( path.startsWith( rootPath + "/login" ) ) {
            // Login requests get a 303 to a fixed path that does not use rootPath. They are
            // reported invalid so the login resource itself is not served.
            response.setStatus( Status.REDIRECTION_SEE_OTHER);
            response.setLocationRef( "/iserver/services/security/login" );
            return Verifier.RESULT_INVALID;

        }


        // Any request still undecided is admitted only once an administrator exists. Otherwise it
        // is sent to the admin setup page.
        if ( !isAdminSetUp() ) {
            // Status.REDIRECTION_SEE_OTHER 有重定向的意思，让浏览器访问真正的资源
            sendRedirect( request, response, setupAdminRelativeURL );
            return Verifier.RESULT_INVALID;
        } else {
            return Verifier.RESULT_VALID;
        }
    }

    private String getToken(Request request){
        // Reads the query without decoding it and takes its "token" parameter as a String.
        return (String)HttpUtil.getURLParameters(request.getResourceRef().getQuery(false)).get("token");
    }

    /**
     * Returns true only when the request has a session id that UserIdContainer holds. verify does
     * not call it.
     */
    protected boolean isLogin(Request request){
        String jessionID = HttpUtil.getJessionID(request);
        if(jessionID != null){
            if(UserIdContainer.contains(jessionID)){
                return true;
            }
            return false;
        }
        return false;
    }

    protected final void sendRedirect(Request request, Response response, String relativeURL) {
        response.setStatus( Status.REDIRECTION_SEE_OTHER);
        Reference refer = request.getResourceRef();
        String scheme = "http";
        // The scheme follows the prefix of the request's host reference and defaults to http.
        if(StringUtils.startsWith(request.getHostRef().toString(), "https")) {
            scheme = "https";
        }
        String host = scheme + "://" + refer.getHostDomain()
                + ( refer.getHostPort() == -1 ? "" : ":" + refer.getHostPort() );
        String target = host + rootPath + relativeURL;
        // 为了方便用户登录后返回进行当前的操作, 需要记住之前的URL。
        String formerUrl = Reference.decode( request.getResourceRef().toString() );
        // 默认URL为manager/的跳转比较特殊, manager/会跳转到manager, 需要加上/才能访问到静态资源
        if ( formerUrl.endsWith( "/manager" ) ) {
            formerUrl = formerUrl + "/";
        }
        response.setLocationRef( target + "?formerUrl=" + formerUrl );
    }

    protected boolean except(Request request) {
        // url 路径
        String path = request.getResourceRef().getPath();
        // 处理url中带点的情况
        String resourceName = path.substring( path.lastIndexOf( '/' ) + 1 );
        if ( resourceName.indexOf( '.' ) != -1 ) {
            String extension = resourceName.substring( resourceName.lastIndexOf( '.' ) );
            path = path.substring( 0, path.length() - extension.length() );
        }

        // 系统默认例外
        if ( path.equals( rootPath + setupAdminRelativeURL ) ||
                path.equals( rootPath + applyLicenseRelativeURL ) ) {
            return true;
        }
        if ( exceptiveUrlPatterns == null ) {
            return false;
        }
        // 验证url
        for ( String pattern : exceptiveUrlPatterns ) {
            pattern = rootPath + pattern;
            if ( pattern.endsWith( "*" ) ) {
                if ( path.startsWith( pattern.substring( 0, pattern.length() - 1 ) ) ) {
                    return true;
                }
            } else {
                if ( path.equals( pattern ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isAccessControl() {
        return accessControl;
    }

    public void setAccessControl(boolean accessControl) {
        this.accessControl = accessControl;
    }

    public boolean isiExpressLicenseExists() {
        return iExpressLicenseExists;
    }

    public void setClusterControllable(boolean isClusterControllable){
        this.clusterControllable = isClusterControllable;
    }

    public void setClusterControlToken(String controlToken){
        // A null token is ignored, so the token that was set before stays in effect.
        if( controlToken!= null ) {
            this.controlToken = controlToken;
        }
    }

    /**
     * 获取管理密码设置状态
     * @return 是否已设置管理员
     */
    private boolean isAdminSetUp() {
        // With no Manager instance, no administrator is assumed, so requests are redirected to
        // setup.
        if ( Manager.getInstance() != null ) {
            return Manager.getInstance().isAdminExistsOrNot();
        } else {
            return false;
        }
    }

    /**
     * 设置是否存在License
     * 
     * <p>
     * Method: setiExpressLicenseExists
     * </p>
     * 
     * <p>
     * Description:将当前状态设置为 当前是否存在有效license的访问控制状态
     * </p>
     * 
     * @param iExpressLicenseExists 是否存在有效License
     */
    public void setiExpressLicenseExists(boolean iExpressLicenseExists) {
        this.iExpressLicenseExists = iExpressLicenseExists;
    }

}
