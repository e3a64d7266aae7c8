/*
 * Serves the setup page at the root path. A GET runs environment checks and fills an
 * EnvironmentCheckResult that the setupPage.ftl template renders; the checks cover license state,
 * loading of the native library, the jar version against the system version, and the Java version.
 * A PUT creates the first administrator, and a POST writes new license settings and calls a
 * rollback when validation then fails. The checks record their outcome in instance fields, so
 * checkLicense must run before checkUgo, which skips its work once ugoDllError is set. Admin state
 * comes from a ServerSecurityHelper found through the ServletConfig captured in the constructor.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.data.License;
import com.torrerio.server.host.webapp.handlers.HandlerTools;
import com.torrerio.server.host.webapp.handlers.ServerSecurityHelper;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LicenseTool;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.ResourceBundle;
import java.util.jar.JarFile;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;

/**
 * SetupPageResource
 */
@Path("/")
public class SetupPageResource extends JaxrsResourceBase {

  /**
   * 授权码
   */
  private int licenseCode = -1;

  /**
   * ugo.dll加载失败标记
   */
  private boolean ugoDllError = false;
  /**
   * 授权错误标记
   */
  private boolean licenseError = false;
  /**
   * ugo版本号错误标记
   */
  private boolean ugoVersionError = false;
  /**
   * jdk版本错误标记
   */
  private boolean jdkVersionError = false;
  /**
   * 当前版本ugo版本号
   */
  private String systemUgoVersion = "";
  /**
   * 当前版本ugo版本号
   */
  private String iserverUgoVersion = "";
  /**
   * jdk版本号
   */
  private String javaExpectedVersion = "1.6";
  /**
   * jdk版本号
   */
  private String javaActualVersion = "";
  private ServletConfig servletConfig2;
  /**
   * Lower-cased once at class load; getSetup clears the hardware license option unless this
   * contains "windows".
   */
  private static final String osName = System.getProperty("os.name").toLowerCase();
  /**
   * Set only when checkLicense catches InvalidLicenseException, so it stays empty after a nonzero
   * code or a link error.
   */
  private String licErrorMsg = "";

  public SetupPageResource(@Context ServletConfig servletConfig) {
    servletConfig2 = servletConfig;
  }

  @GET
  @Template(name = "setupPage.ftl")
  public EnvironmentCheckResult getSetup(@Context HttpServletRequest req) throws IOException {
    EnvironmentCheckResult result = new EnvironmentCheckResult();
    // 授权信息检测
    checkLicense();
    result.licErrorMsg = licErrorMsg;
    // 检测UGO版本 急速版不检测
    if (!ServerLicenseChecker.isExpress()) {
      // Express licenses skip the version comparison, so ugoVersionError stays false and both
      // version strings stay empty.
      checkUgo();
    }
    // 检测Java版本
    checkJavaVersion();
    result.isUGODllError = ugoDllError;
    result.isUGOVersionError = ugoVersionError;
    result.isJDKVersionError = jdkVersionError;
    result.systemUGOVersion = systemUgoVersion;
    result.iserverUGOVersion = iserverUgoVersion;
    result.javaExpectedVersion = javaExpectedVersion;
    result.javaActualVersion = javaActualVersion;
    // 如果ugoDll加載成功
    if (!ugoDllError) {
      // 获取授权信息
      result.isLicenseError = !isLicenseValid();
      // 获取授权文件信息
      if (!ServerLicenseChecker.isExpress()) {
        // Reached only when the native library loaded; after an UnsatisfiedLinkError,
        // isLicenseError and the license info keep the result's defaults.
        result.iserverLicenseInfo = LicenseTool.getLicenseInfo();
      } else {
        result.iserverLicenseInfo = LicenseTool.getExpressLicenseInfo();
      }
    }

    // 管理员修改操作相关信息状态
    ServerSecurityHelper serverSecurityHelper =
        HandlerTools.getServerSecurityHelper(servletConfig2.getServletContext());
    // With no helper registered, isAdminExist keeps its default value.
    if (serverSecurityHelper != null) {
      result.isAdminExist = serverSecurityHelper.isAdminExistsOrNot();
    }

    // 获取当前步骤
    result.stepParam = req.getParameter("step");
    // 是否急速版
    result.isExpress = ServerLicenseChecker.isExpress();
    // 是否portal
    result.isPortal = ProductTypeUtil.iPortal;
    // 是否AIX操作系统
    result.isAix = SystemUtils.IS_OS_AIX;
    // 获取服务器名称
    result.computerName = getComputerName();
    // 如果不是windows操作系统，那么则隐藏机器码授权选项，显示序列号授权
    if(!osName.contains("windows")){
      // This flag is only ever cleared here; on Windows it keeps whatever default
      // EnvironmentCheckResult gives it.
      result.isSupportHardwareLicMode = false;
    }
    return result;
  }

  /**
   * 创建管理员账户
   */
  @PUT
  @Template(name = "setupPage.ftl")
  public void createAdmin(@Context HttpServletRequest req, CreateAdminInfo info) {
    ServerSecurityHelper serverSecurityHelper =
        HandlerTools.getServerSecurityHelper(servletConfig2.getServletContext());
    // A null password is refused before equals is called on it. A non-null password with a null or
    // different password2 also fails, for example "a" and "b" gives 400.
    if (info.password == null || !info.password.equals(info.password2)) {
      throw new HttpException(400, "password and password2 do not match");
    }
    // Only the first administrator can be created this way: when one already exists, or there is
    // no helper, the request returns without any change.
    if (serverSecurityHelper != null && !serverSecurityHelper.isAdminExistsOrNot()) {
      serverSecurityHelper.addAdminUser(info.username, info.password);
    }
  }

  /**
   * 设置授权
   */
  @POST
  @Template(name = "setupPage.ftl")
  public EnvironmentCheckResult setLic(@Context HttpServletRequest req, SetLicenseInfo info) {
    EnvironmentCheckResult result = new EnvironmentCheckResult();
    try {
      SetLicenseInfo it = info;
      // The settings are written before validation because isLicenseValid checks the license as it
      // stands after the write; when that fails, rollbackLicIniFile is called and no license info
      // is returned.
      OperateLicIni licIni = new OperateLicIni();
      licIni.addIserverLic(it);
      // 获取授权信息
      result.isLicenseError = !isLicenseValid();
      if (result.isLicenseError) {
        licIni.rollbackLicIniFile();
      } else {
        if (!ServerLicenseChecker.isExpress()) {
          result.iserverLicenseInfo = LicenseTool.getLicenseInfo();
        } else {
          result.iserverLicenseInfo = LicenseTool.getExpressLicenseInfo();
        }
      }
    } catch (IOException e) {
      // An IOException from writing is reported only as a license error, with no message or
      // license info.
      result.isLicenseError = true;
      return result;
    }
    return result;
  }

  /**
   * 授权检测
   */
  private void checkLicense() {
    // A nonzero code or an InvalidLicenseException sets licenseError, and the exception also
    // supplies licErrorMsg. An UnsatisfiedLinkError sets ugoDllError instead, which makes checkUgo
    // do nothing and getSetup skip the license info.
    try {
      LicenseChecker.checkLicense();
      licenseCode = LicenseChecker.getCode();
      if (licenseCode != 0) {
        licenseError = true;
      }
    } catch (UnsatisfiedLinkError e) {
      ugoDllError = true;
    } catch (InvalidLicenseException e) {
      licenseError = true;
      licErrorMsg = e.getMessage();
    }
  }

  /**
   * Compares the Manifest-Version of the jar holding License with Tool.getSystemUGOVersion(). An
   * empty system version, or one that isGreatUGOVersion rejects, sets ugoVersionError. An
   * IOException from opening the jar propagates out of getSetup.
   */
  private void checkUgo() throws IOException {
    // ugo.dll加载失败时，不再检测ugo.dll版本号
    if (!ugoDllError) {
      JarFile jarFile = null;
      URI uri = null;
      try {
        // 获取ugo.jar的位置
        uri = License.class.getProtectionDomain().getCodeSource().getLocation().toURI();
      } catch (URISyntaxException e2) {
        ugoVersionError = true;
        return;
      }
      File file = new File(uri.getSchemeSpecificPart());
      String path = file.getAbsolutePath();

      // The path is cut just after the first ".jar" and starts past the first '/'. For example,
      // /opt/lib/x.jar becomes opt/lib/x.jar, and the slash is put back on non-Windows systems.
      // Where the path uses backslashes, indexOf('/') is -1 and the path is kept from its start.
      int index1 = path.indexOf(".jar");
      // 获取ugo.jar的绝对路径
      String path2 = path.substring(path.indexOf('/') + 1, index1 + 4);
      String osName = (String) System.getProperties().get("os.name");
      if (!osName.toLowerCase().contains("windows")) {
        path2 = "/" + path2;
      }
      jarFile = new JarFile(path2);
      try {
        // The jar is closed in finally, so it is released even when reading the manifest throws.
        iserverUgoVersion = jarFile.getManifest().getMainAttributes().getValue("Manifest-Version");
      } finally {
        jarFile.close();
      }

      systemUgoVersion = Tool.getSystemUGOVersion();
      if (StringUtils.isEmpty(systemUgoVersion)) {
        ugoVersionError = true;
      } else {
        if (!Tool.isGreatUGOVersion(systemUgoVersion, iserverUgoVersion, true)) {
          ugoVersionError = true;
        }
      }
    }
  }

  private void checkJavaVersion() {
    // 国际化
    ResourceBundle resource = ResourceBundle.getBundle("com.torrerio.setup.setup");
    // Replaces the "1.6" default with the bundle value; a missing bundle or key throws
    // MissingResourceException out of getSetup.
    javaExpectedVersion = resource.getString("java_version");

    javaActualVersion = System.getProperty("java.version");
    if (!Tool.isGreaterJavaVersion(javaActualVersion, javaExpectedVersion)) {
      jdkVersionError = true;
    }

  }

  /**
   * An InvalidLicenseException counts as invalid instead of propagating, so callers see only true
   * or false.
   */
  private static boolean isLicenseValid() {
    try {
      return LicenseChecker.validate();
    } catch (InvalidLicenseException e) {
      return false;
    }
  }

  /**
   * 获取服务器名称
   * 
   * @return 服务器名称，无法获取时为空字符串
   */
  private String getComputerName() {
    // The COMPUTERNAME variable is tried first; when it is unset, the local host name is used.
    String result = System.getenv("COMPUTERNAME");
    if (result != null) {
      return result;
    }

    try {
      result = InetAddress.getLocalHost().getHostName();
    } catch (UnknownHostException e) {
      // The text before the first ':' of the message is returned, so "myhost: unknown" yields
      // "myhost". With no colon, a colon at position 0, or a null message, the result is an empty
      // string.
      String msg = e.getMessage();
      if (msg != null) {
        int i = msg.indexOf(':');
        if (i > 0) {
          return msg.substring(0, i);
        }
      }

      return "";
    }

    return result;
  }
}
