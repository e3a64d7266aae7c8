/*
 * Answers a GET at the root or any subpath with an environment check rendered through the setup
 * check template. Each request runs the native library version check (skipped in express mode),
 * then the license check, then the Java version check. Each check writes its flags and version
 * strings into instance fields, which are then copied into one result object. Problems are
 * reported only as flags, except that an I/O failure opening the jar propagates out of the
 * request.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.data.License;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ServerLicenseChecker;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ResourceBundle;
import java.util.jar.JarFile;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Title:检测安装环境Resource
 * </p>
 */
@Path("/")
public class SetupCheckResource extends JaxrsResourceBase {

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

  // 当前版本ugo版本号
  private String systemUgoVersion = "";

  // 当前版本ugo版本号
  private String iserverUgoVersion = "";

  // jdk版本号
  private String javaExpectedVersion = "1.6";

  // jdk版本号
  private String javaActualVersion = "";

  public SetupCheckResource() {
  }

  /**
   * The regex matches any path below the root, including nested segments such as a/b/c, so every
   * subpath returns the same check result.
   */
  @GET
  @Path("{url:(.*/)*.*}")
  @Template(name = "setupCheck.ftl")
  public EnvironmentCheckResult getCheckResult(@Context HttpServletRequest req) throws IOException {
    EnvironmentCheckResult result = new EnvironmentCheckResult();
    // Order matters: checkUgo runs before checkLicense, so its guard on ugoDllError can only see a
    // value left by an earlier call on this instance.
    if (!ServerLicenseChecker.isExpress()) {
      checkUgo();
    }
    checkLicense();
    checkJavaVersion();
    result.isUGODllError = ugoDllError;
    result.isLicenseError = licenseError;
    result.isUGOVersionError = ugoVersionError;
    result.isJDKVersionError = jdkVersionError;
    result.systemUGOVersion = systemUgoVersion;
    result.iserverUGOVersion = iserverUgoVersion;
    result.javaExpectedVersion = javaExpectedVersion;
    result.javaActualVersion = javaActualVersion;
    return result;
  }

  @GET
  @Template(name = "setupCheck.ftl")
  public EnvironmentCheckResult getCheckResultRoot(@Context HttpServletRequest req)
      throws IOException {
    // Gives the bare root path the same result as any subpath.
    return getCheckResult(req);
  }

  /**
   * 授权检测
   */
  private void checkLicense() {
    try {
      // A failure shows up in one of three ways. If the native call cannot link, the
      // UnsatisfiedLinkError is recorded as a library error rather than a license error. Otherwise
      // it is an InvalidLicenseException, or a code from getCode() other than 0, the only value
      // accepted.
      LicenseChecker.checkLicense();
      licenseCode = LicenseChecker.getCode();
      if (licenseCode != 0) {
        licenseError = true;
      }
    } catch (UnsatisfiedLinkError e) {
      ugoDllError = true;
    } catch (InvalidLicenseException e) {
      licenseError = true;
    }
  }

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

      File file = new File(uri);

      String path = file.getAbsolutePath();

      // For /opt/lib/x.jar, indexOf('/') is 0, so the substring keeps opt/lib/x.jar up to and
      // including .jar (index1 + 4). Non-Windows systems then get the leading slash back. The path
      // must contain .jar.
      int index1 = path.indexOf(".jar");
      // 获取ugo.jar的绝对路径
      String path2 = path.substring(path.indexOf('/') + 1, index1 + 4);
      String osName = (String) System.getProperties().get("os.name");
      if (!osName.toLowerCase().contains("windows")) {
        path2 = "/" + path2;
      }
      // A missing or unreadable jar throws IOException out of the request; the finally closes the
      // jar even if reading the manifest fails.
      jarFile = new JarFile(path2);
      try {
        // The jar's Manifest-Version attribute serves as its version for the comparison below.
        iserverUgoVersion = jarFile.getManifest().getMainAttributes().getValue("Manifest-Version");
      } finally {
        jarFile.close();
      }

      systemUgoVersion = Tool.getSystemUGOVersion();
      // An empty installed version and one that isGreatUGOVersion rejects against the jar version
      // set the same flag.
      if (StringUtils.isEmpty(systemUgoVersion)) {
        ugoVersionError = true;
      }
      else {
        if (!Tool.isGreatUGOVersion(systemUgoVersion, iserverUgoVersion, true)) {
          ugoVersionError = true;
        }
      }
    }
  }

  private void checkJavaVersion() {
    // The required version comes from the bundle's java_version key, replacing the 1.6 default; a
    // missing bundle or key throws MissingResourceException.
    ResourceBundle resource = ResourceBundle.getBundle("com.torrerio.setup.setup");// 国际化
    javaExpectedVersion = resource.getString("java_version");

    javaActualVersion = System.getProperty("java.version");
    if (!Tool.isGreaterJavaVersion(javaActualVersion, javaExpectedVersion)) {
      jdkVersionError = true;
    }

  }
}
