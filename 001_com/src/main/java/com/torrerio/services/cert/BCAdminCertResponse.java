/*
 * Holds the details of a blockchain certificate: an admin flag, a user certificate list, network
 * names, and service, time, description and status fields. Each value is a public field whose
 * getter and setter read and write it directly, with no copying or checks.
 */
package com.torrerio.services.cert;

import com.torrerio.server.config.Named;

import java.util.List;
import java.util.Map;

public class BCAdminCertResponse extends Named {

    public Map<String, Map<String, List<String>>> getExtendedInfo() {
        return extendedInfo;
    }

    public void setExtendedInfo(Map<String, Map<String, List<String>>> extendedInfo) {
        this.extendedInfo = extendedInfo;
    }

    public Boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(Boolean admin) {
        isAdmin = admin;
    }

    /**
     * Boxed, so it is null until set; BCAdminCert sets it to true on both of its network paths.
     */
    public Boolean isAdmin;
    public String[] bcUserCerts;

    /**
     * Peer name to channel name to chaincode names, as filled by BCAdminCert from a live network
     * query.
     */
    public Map<String, Map<String, List<String>>> extendedInfo;

    public String getOrgs() {
        return orgs;
    }

    public void setOrgs(String orgs) {
        this.orgs = orgs;
    }

    public String getChannels() {
        return channels;
    }

    public void setChannels(String channels) {
        this.channels = channels;
    }

    public String getOrderers() {
        return orderers;
    }

    public void setOrderers(String orderers) {
        this.orderers = orderers;
    }

    public String getPeers() {
        return peers;
    }

    public void setPeers(String peers) {
        this.peers = peers;
    }

    public String getChaincodes() {
        return chaincodes;
    }

    public void setChaincodes(String chaincodes) {
        this.chaincodes = chaincodes;
    }

    /**
     * After BCAdminCert's live network query, these hold comma-separated name lists.
     */
    public String orgs;
    public String channels;
    public String orderers;
    public String peers;
    public String chaincodes;

    public String getDataServiceNames() {
        return dataServiceNames;
    }

    public void setDataServiceNames(String dataServiceNames) {
        this.dataServiceNames = dataServiceNames;
    }

    public String dataServiceNames;

    public String[] getBcUserCerts() {
        return bcUserCerts;
    }

    public void setBcUserCerts(String[] bcUserCerts) {
        this.bcUserCerts = bcUserCerts;
    }

    public String getImportTime() {
        return importTime;
    }

    public void setImportTime(String importTime) {
        this.importTime = importTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * importTime holds epoch milliseconds as text when set by BCAdminCert.
     */
    public String importTime;
    public String expireTime;
    public String description;


    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * BCAdminCert sets this to the string true only after a live network query.
     */
    public String status;
}
