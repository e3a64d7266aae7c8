package com.torrerio;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Stand-in for the native engine's Java API: the licence file service. The real service reads and
 * checks licence files; this stand-in's licence store is always there and always empty: it is
 * "read" (so a License can be made and asked), and every feature is refused, so a licence is never
 * reported as valid.
 */
public class LicenseFileServiceImpl implements LicenseService {
	/** The code for a feature that no licence holds (License.getErrorMessage: hasp_feature_not_found). */
	private static final int FEATURE_NOT_FOUND = 31;

	private static String g_specifyLicenseFilePath = "";
	private static String g_specifyLicenseXML = "";

	public LicenseFileServiceImpl() {
	}

	/** The empty licence store is read; it holds no feature (connect and verify refuse). */
	public static boolean findAndReadLicFile() {
		return true;
	}

	/** Refuses: the file is not stored as a licence. */
	public static void SaveLicFile(String path) {
		throw new IllegalStateException("licence files are not accepted: " + path);
	}

	public static String getSpecifyLicenseFilePath() {
		return g_specifyLicenseFilePath;
	}

	public static void setSpecifyLicenseFilePath(String value) {
		g_specifyLicenseFilePath = value;
	}

	public static String getSpecifyLicenseXML() {
		return g_specifyLicenseXML;
	}

	public static void setSpecifyLicenseXML(String value) {
		g_specifyLicenseXML = value;
	}

	/** The hardware addresses of this machine's network interfaces, as hexadecimal strings. */
	public static List<String> getMacList() {
		List<String> result = new ArrayList<String>();
		for (Long mac : getMACNumList()) {
			result.add(String.format("%012X", mac));
		}
		return result;
	}

	public static List<Long> getMACNumList() {
		List<Long> result = new ArrayList<Long>();
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				byte[] address = interfaces.nextElement().getHardwareAddress();
				if (address == null || address.length == 0) {
					continue;
				}
				long value = 0;
				for (byte b : address) {
					value = (value << 8) | (b & 0xFF);
				}
				result.add(Long.valueOf(value));
			}
		} catch (SocketException e) {
			// no interfaces to list
		}
		return result;
	}

	/** The feature IDs of the licence read; none, as no licence is read. */
	public List<Integer> getAllFeatureID() {
		return new ArrayList<Integer>();
	}

	public int connect(int featureID) {
		return FEATURE_NOT_FOUND;
	}

	public int verify() {
		return FEATURE_NOT_FOUND;
	}

	public void disconnect() {
	}

	public void dispose() {
	}

	public boolean isCloudLicense() {
		return false;
	}

	public LicenseFeatureInfo getFeatureInfo() {
		return null;
	}

	public String getUser() {
		return "";
	}

	public String getCompany() {
		return "";
	}

	public String getErrorMessage(int code) {
		return License.getErrorMessage(code);
	}

	public String getLicenseConnectServer() {
		return "";
	}

	public void setLicenseConnectServer(String value) {
	}

	public LicenseConnectMode getLicenseConnectMode() {
		return LicenseConnectMode.DEFAULT;
	}

	public void setLicenseConnectMode(LicenseConnectMode value) {
	}
}
