/*
 * Connects, verifies and queries a license through a core object, and converts the core's feature
 * info into this package's type. A nonzero code from connect or verify is sent to listeners kept
 * in one static list, so a registration applies to every instance. The deprecated accessors return
 * fixed values without consulting the core. The license file path and XML accessors forward to
 * static settings of the file service class.
 */
package com.torrerio.data;

import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @deprecated 本类已弃用。
 */
@Deprecated
public class License {
	/**
	 * Created with the object; each forwarding method still checks it for null and falls back to
	 * an empty string, false, null or the error code below.
	 */
	private com.torrerio.License m_LicenseCore = new com.torrerio.License();
	/**
	 * Created by the first add; while it is null, fire returns at once.
	 */
	static transient Vector<LicenseVerifyFailedListener> m_licenseVerifyFailedListeners;
  /**
   * Default result of connect and verify when no core object exists; verify then returns 4000, and
   * listeners get an event with that code and an empty message.
   */
  static int SuperMap_License_Error_Cannot_Find_LicenseInstance = 4000; 
	
	public void dispose(){
		if(m_LicenseCore != null){
			m_LicenseCore.dispose();
		}
		
	}
	
  public int connect(ProductType productType) {
    return this.connect(productType.getUGCValue());
  }

  /**
   * Any nonzero result counts as failure: the core's message for that code is looked up and
   * listeners are told before the code is returned.
   */
  public int connect(int productType) {

    int ret = License.SuperMap_License_Error_Cannot_Find_LicenseInstance;
    String errorMessage = "";
    if (m_LicenseCore != null) {
      ret = m_LicenseCore.connect(productType);
      errorMessage = m_LicenseCore.getErrorMessage(ret);
    }

    if (ret != 0) {

      fireLicenseVerifyFailed(new LicenseVerifyFailedEvent(this, ret, errorMessage));
    }

    return ret;
  }

	public int verify(){
		int ret = License.SuperMap_License_Error_Cannot_Find_LicenseInstance;
		String errorMessage = "";
	    if(m_LicenseCore != null){
	    	ret = m_LicenseCore.verify();
	    	errorMessage = m_LicenseCore.getErrorMessage(ret);
	    }
	  
	    if( ret != 0){
	    	
	    	fireLicenseVerifyFailed(new LicenseVerifyFailedEvent(this, ret,errorMessage));
	    }	
	    
	    return ret;
	}
	
    /**
     * Returns null when the core has no feature info; otherwise it builds a copy in this package's
     * type through convert.
     */
    public LicenseFeatureInfo getFeatureInfo() {
    	LicenseFeatureInfo featureInfo = null;
    	if(m_LicenseCore != null && (m_LicenseCore.getFeatureInfo() != null) ){
    		featureInfo = LicenseFeatureInfo.convert(m_LicenseCore.getFeatureInfo());
    	}
        return featureInfo;
    }
    
    

    public void disconnect() {
    	if(m_LicenseCore != null){
    		m_LicenseCore.disconnect();
    	}
    }
	
	/**
	 * This and the following deprecated accessors return fixed values and never consult the core,
	 * so they do not report the real version, product, mode, expiry or server.
	 */
	@Deprecated
	public ProductVersion getVersion(){
	  return ProductVersion.V600;
	}
	
	@Deprecated
	public ProductType getProduct(){
		return ProductType.IOBJECTS_CORE_DEVELOP;
	}
	
	@Deprecated
	public LicenseMode getLicenseMode(){
		return LicenseMode.NOLICENSE;
	}
	

	@Deprecated
	public HardwareKeyType getKeyType(){
		return HardwareKeyType.INVALIDTYPE;
	}
	
	@Deprecated
	public String getIdentifyCode(){
		return "";
	}
	
	@Deprecated
	public Date getExpiredDate()	{
		return new Date();
	}
	
  @Deprecated
  public String getLicenseServer() {
    return "";  
  }

	@Deprecated
	public int getMaxConnection(){
		return 0;
	}
	
	@Deprecated
    public static int getConnectionHeartbeat() {
        return 0;
    }
    @Deprecated
    public static void setConnectionHeartbeat(int value) {
    }

	
	public String getUser()
	{
		String user = "";
		if(m_LicenseCore != null){
			user = m_LicenseCore.getUser();
		}
		return user;
	}
	
	public String getCompany()
	{
		String company = "";
		if(m_LicenseCore != null){
			company = m_LicenseCore.getCompany();
		}
		return company;
	}
	
	public Boolean isCloudLicense()
    {
        boolean cloudLicense = false;
		
		if(m_LicenseCore != null){
			cloudLicense = m_LicenseCore.isCloudLicense();
		}
        return cloudLicense;
    }
	
	public static String getErrorMessage(int code)
	{
		return com.torrerio.License.getErrorMessage(code);
	}
	
	public String getConnectErrorMessage(int code){
		String  msg = "";
		if(m_LicenseCore != null){
			msg = m_LicenseCore.getErrorMessage(code);
		}
		return msg;
	}
	
	
	
  /**
   * getElementsByTagName searches all descendants in document order, so the first match may be
   * nested; returns null when nothing matches, and element must be non-null.
   */
  public static Element getFirstElementByName(Element element, String targetName) {
    return (Element) getFirstElement(element.getElementsByTagName(targetName));

  }

  private static Node getFirstElement(NodeList nodes) {

    if ((nodes == null) || (nodes.getLength() < 1)) {
      return null;
    }
    return nodes.item(0);
  }

    
    @Override
    public String toString() {
    	return "License";
    }
	
	/**
	 * contains uses equals, so adding the same listener twice keeps one entry; synchronized guards
	 * the lazy creation of the shared list.
	 */
	public static synchronized void addLicenseVerifyFailedListener(LicenseVerifyFailedListener listener) {
		if (m_licenseVerifyFailedListeners == null) {
			m_licenseVerifyFailedListeners = new Vector();
		}
		if (!m_licenseVerifyFailedListeners.contains(listener)) {
			m_licenseVerifyFailedListeners.add(listener);
		}
	}

	public static synchronized void removeLicenseVerifyFailedListener(LicenseVerifyFailedListener listener) {
		if(m_licenseVerifyFailedListeners == null || !m_licenseVerifyFailedListeners.contains(listener)) {
		} else {
			m_licenseVerifyFailedListeners.remove(listener);
		}
	}

	/**
	 * Calls listeners in registration order on the caller's thread, with the size read once before
	 * the loop.
	 */
	protected static void fireLicenseVerifyFailed(LicenseVerifyFailedEvent e) {
		if (License.m_licenseVerifyFailedListeners == null) {
			return;
		}

		int para = 0;
		for (int size = m_licenseVerifyFailedListeners.size(); para < size; para++) {
			LicenseVerifyFailedListener listener = (LicenseVerifyFailedListener) m_licenseVerifyFailedListeners
					.elementAt(para);
			listener.licenseVerifyFailed(e);
		}

	}
    
  @Deprecated
  public static LicenseConnectMode getLicenseConnectMode() {
    return LicenseConnectMode.DEFAULT;
  }

  @Deprecated
  public static void setLicenseConnectMode(LicenseConnectMode value) {
  }

  @Deprecated
  public static String getLicenseConnectServer() {
    return "";
  }

  @Deprecated
  public static void setLicenseConnectServer(String value) {
  }

  /**
   * Process-wide setting held by the file service; a change affects every License.
   */
  public static String getSpecifyLicenseFilePath() {
    return com.torrerio.LicenseFileServiceImpl.getSpecifyLicenseFilePath();
  }

  public static void setSpecifyLicenseFilePath(String value) {
    com.torrerio.LicenseFileServiceImpl.setSpecifyLicenseFilePath(value);
  }

  public static String getSpecifyLicenseXML() {
    return com.torrerio.LicenseFileServiceImpl.getSpecifyLicenseXML();
  }

  public static void setSpecifyLicenseXML(String value) {
    com.torrerio.LicenseFileServiceImpl.setSpecifyLicenseXML(value);
  }
}
