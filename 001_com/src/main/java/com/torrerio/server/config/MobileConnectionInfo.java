/*
 * Keeps process-wide connection bookkeeping for two client groups, mobile and iExpress, entirely
 * in static fields. Each group has a maximum count, an available count and a map from a string key
 * to MobileInfo. Callers read and replace these through static accessors and move the available
 * counts one step at a time through the two reset methods. Nothing here ties an available count to
 * its maximum or to its map's size.
 */
package com.torrerio.server.config;

import java.util.HashMap;
import java.util.Map;

public class MobileConnectionInfo {

    /**
     * mobile 最大连接数目
     */
    private static int mobileMaxConnectCount;

    /**
     * mobile 可用连接数目
     */
    private static int mobileAvaliableConnectCount;

    /**
     * 当前mobile 连接信息
     */
    private static Map<String, MobileInfo> mobileConnInfo = new HashMap<String, MobileInfo>();

    /**
     * iExpress 最大连接数目
     */
    private static int iExpressMaxConnectCount;

    /**
     * iExpress 可用连接数
     */
    private static int iExpressAvailableConnectionCount;

    /**
     * 当前iExpress连接信息
     */
    private static Map<String, MobileInfo> iExpressConnInfo = new HashMap<String, MobileInfo>();

    public static int getMobileMaxConnectCount() {
        return mobileMaxConnectCount;
    }

    public static void setMobileMaxConnectCount(int mobileMaxConnectCount) {
        MobileConnectionInfo.mobileMaxConnectCount = mobileMaxConnectCount;
    }

    public static int getMobileAvaliableConnectCount() {
        return mobileAvaliableConnectCount;
    }

    public static void setMobileAvaliableConnectCount(int mobileAvaliableConnectCount) {
        MobileConnectionInfo.mobileAvaliableConnectCount = mobileAvaliableConnectCount;
    }

    /**
     * Returns the live map held in the static field, so callers that add or remove entries change
     * the shared state directly.
     */
    public static Map<String, MobileInfo> getMobileConnInfo() {
        return mobileConnInfo;
    }

    /**
     * Replaces the map for every caller; references obtained earlier from getMobileConnInfo still
     * point to the old map.
     */
    public static void setMobileConnInfo(Map<String, MobileInfo> mobileConnInfo) {
        MobileConnectionInfo.mobileConnInfo = mobileConnInfo;
    }

    public static int getiExpressMaxConnectCount() {
        return iExpressMaxConnectCount;
    }

    public static void setiExpressMaxConnectCount(int iExpressMaxConnectCount) {
        MobileConnectionInfo.iExpressMaxConnectCount = iExpressMaxConnectCount;
    }

    public static int getiExpressAvailableConnectionCount() {
        return iExpressAvailableConnectionCount;
    }

    public static void setiExpressAvailableConnectionCount(int iExpressAvailableConnectionCount) {
        MobileConnectionInfo.iExpressAvailableConnectionCount = iExpressAvailableConnectionCount;
    }

    public static Map<String, MobileInfo> getiExpressConnInfo() {
        return iExpressConnInfo;
    }

    public static void setiExpressConnInfo(Map<String, MobileInfo> iExpressConnInfo) {
        MobileConnectionInfo.iExpressConnInfo = iExpressConnInfo;
    }

    /**
     * 重置mobile 可用连接数目
     *
     * @param isAddCount 是否增加计数
     */
    public static void resetMobileAvaliableConnectCount(boolean isAddCount) {
        // Steps the count by one rather than resetting it: true adds one, false subtracts one,
        // with no bound either way, so a count of 0 followed by a false call becomes -1.
        if (isAddCount) {
            mobileAvaliableConnectCount++;
        } else {
            mobileAvaliableConnectCount--;
        }
    }

    /**
     * 重置 iExpress 可用连接数目
     *
     * @param isAddCount 是否增加计数
     */
    public static void resetiExpressAvaliableConnectCount(boolean isAddCount) {
        // Same one-step rule as for mobile, applied to the iExpress count.
        if (isAddCount) {
            iExpressAvailableConnectionCount++;
        } else {
            iExpressAvailableConnectionCount--;
        }
    }
}
