/*
 * Keeps only the reporter settings whose address URL points back to this machine on the configured
 * port. The constructor caches the addresses resolved from the COMPUTERNAME environment variable.
 * filter then tests each setting's address against the loopback check and those cached addresses.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.config.ReporterSetting;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class InvalidReporterSettingFilter {

    private int port;
    private List<InetAddress> localAddresses;

    /**
     * Resolved once per instance; if the name cannot be resolved, the cached list is empty and
     * only loopback hosts can match.
     */
    public InvalidReporterSettingFilter(int port) {
        this.port = port;
        String computer = System.getenv().get("COMPUTERNAME");
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(computer);
        } catch (UnknownHostException e) {
            addresses = new InetAddress[0];
        }
        localAddresses = Arrays.asList(addresses);
    }

    public List<ReporterSetting> filter(List<ReporterSetting> reporterSettings) {
        List<ReporterSetting> designReporterSetting = new ArrayList<ReporterSetting>();
        for (ReporterSetting reporterSetting : reporterSettings) {
            // Settings are kept in input order; unmatched ones are dropped.
            if (isLocalReporterUrl(reporterSetting.address)) {
                designReporterSetting.add(reporterSetting);
            }
        }
        return designReporterSetting;
    }

    private boolean isLocalReporterUrl(String strURL) {
        URL url = null;
        InetAddress ip = null;
        // 如果Url地址写的不对，直接返回false
        try {
            url = new URL(strURL);
        } catch (MalformedURLException e) {
            return false;
        }

        String host = url.getHost();
        try {
            ip = InetAddress.getByName(host);
        } catch (UnknownHostException e) {
            return false;
        }
        // URL.getPort returns -1 when the URL has no explicit port, so such an address matches
        // only if the configured port is -1.
        int portURL = url.getPort();
        if (portURL == port && ip.isLoopbackAddress()) {
            return true;
        }
        if (portURL == port && localAddresses.contains(ip)) {
            return true;
        }
        return false;
    }
}
