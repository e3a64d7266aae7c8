/*
 * Describes one registered service: ids, title, link page, proxied URL, owner, metadata, review
 * state, enable and offline flags, source type, version, child maps and scenes, tags,
 * authorization entries, timestamps and name sets. Fields are public and are also exposed through
 * getters and setters that read or write them directly. Metadata can additionally be set or read
 * as XML text through JAXBTools. equals and hashCode are built from the same 21 fields, so equal
 * objects always share a hash; metadata, verifyReason and mapInfos take no part in either.
 */
package com.torrerio.iportal.web.commontypes;

import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.utils.JAXBTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class ServiceInfo implements Serializable
{
	/**
	 * Fixed at 1; changing it makes earlier serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public Integer id;
	
	public Integer serviceRootUrlId;
	
	public String resTitle;
	
	public String linkPage;

    public String proxiedUrl;

	public String userName;
	
    public String nickname;
	
	public Metadata metadata;
	
	public CheckStatus checkStatus;
	
	public String verifyReason;
	
	/**
	 * The wrapper flags start as enable true, offline false and isBatch false, but their setters
	 * accept null.
	 */
	public Boolean enable = true;
	
	public Boolean offline = false;
	
	public SourceType type;
	
	public String version;
	
	public Boolean isBatch = false; 
	
    public List<MapInfo> mapInfos;

    public List<ServiceSceneInfo> scenes;

	public List<String> tags;
	
	public Long createTime;
	
	public Long updateTime;
	
	public List<IportalAuthorizeEntity> authorizeSetting;
	
	public String description;

    /**
     * Both name sets take part in equals and hashCode, so adding a name changes the object's hash.
     */
    public Set<String> addedMapNames;
    
    public Set<String> addedSceneNames;
    
    @Override
    public int hashCode(){
    	// Uses the default seeds 17 and 37. The append order differs from equals (offline before
    	// isBatch), which changes only the hash value, not its consistency with equals.
    	HashCodeBuilder builder = new HashCodeBuilder();
    	builder.append(id);
        builder.append(serviceRootUrlId);
        builder.append(resTitle);
        builder.append(linkPage);
        builder.append(checkStatus);
        builder.append(enable);
        builder.append(offline);
        builder.append(isBatch);
        builder.append(version);
        builder.append(type);
        builder.append(userName);
        // Collections hash from their elements, so a service's hash changes whenever its tags,
        // scenes or name sets are modified.
        builder.append(tags);
        builder.append(authorizeSetting);
        builder.append(createTime);
        builder.append(updateTime);
        builder.append(description);
        builder.append(proxiedUrl);
        builder.append(scenes);
        builder.append(nickname);
        builder.append(addedMapNames);
        builder.append(addedSceneNames);
    	return builder.toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // Null and non-ServiceInfo arguments return false; the same instance returns true without
        // comparing fields.
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof ServiceInfo))
            return false;
        ServiceInfo rhs = (ServiceInfo)obj;
        // Each pair is compared with equals; ServiceSceneInfo doesn't override equals, so scenes
        // lists match only when they hold the same scene objects.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(id, rhs.id);
        builder.append(serviceRootUrlId, rhs.serviceRootUrlId);
        builder.append(resTitle, rhs.resTitle);
        builder.append(linkPage, rhs.linkPage);
        builder.append(checkStatus, rhs.checkStatus);
        builder.append(enable, rhs.enable);
        builder.append(isBatch, rhs.isBatch);
        builder.append(offline, rhs.offline);
        builder.append(version, rhs.version);
        builder.append(type, rhs.type);
        builder.append(userName, rhs.userName);
        builder.append(tags, rhs.tags);
        builder.append(authorizeSetting, rhs.authorizeSetting);
        builder.append(createTime, rhs.createTime);
        builder.append(updateTime, rhs.updateTime);
        builder.append(description, rhs.description);
        builder.append(proxiedUrl, rhs.proxiedUrl);
        builder.append(scenes, rhs.scenes);
        builder.append(nickname, rhs.nickname);
        builder.append(addedMapNames, rhs.addedMapNames);
        builder.append(addedSceneNames, rhs.addedSceneNames);
        return builder.isEquals();
    }
    
    /**
     * Leaves every field at its declared default; the flags get their initial values from the
     * field initializers.
     */
    public ServiceInfo()
    {
        
    }
    
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getServiceRootUrlId() {
        return serviceRootUrlId;
    }

    public void setServiceRootUrlId(Integer serviceRootUrlId) {
        this.serviceRootUrlId = serviceRootUrlId;
    }

    public String getResTitle() {
        return resTitle;
    }

    public void setResTitle(String resTitle) {
        this.resTitle = resTitle;
    }

    public String getLinkPage() {
        return linkPage;
    }

    public void setLinkPage(String linkPage) {
        this.linkPage = linkPage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * Returns null when createTime is null, otherwise a Date for those epoch milliseconds; for
     * example, createTime 0 gives the epoch instant itself.
     */
    public Date getCreateDate() {
        Date date = null;
        if (null != createTime) {
            date = new Date(createTime);
        }
        return date;
    }

    public Metadata getMetadata()
    {
        return metadata;
    }
    
    public String getMetadataString()
    {
        // The empty string is the result both when metadata is null and when marshalling fails, so
        // callers can't tell the two cases apart.
        String content = "";
        if(null != metadata)
        {
            // A new JAXBTools is created for each call.
            JAXBTools jaxbTools = new JAXBTools();
            try
            {
                // Both JAXBException and IOException are caught and ignored, leaving content as
                // the empty string.
                content = jaxbTools.marshal(this.metadata);
            }catch (JAXBException e)
            {
                
            } catch (IOException e)
            {
                
            }
        }
        return content;
    }
    
    public void setMetadataString(String metadataString)
    {
        // A null or empty string skips parsing and leaves the existing metadata untouched, so this
        // method can't clear it; setMetadata(null) does that.
        if(StringUtils.isNotEmpty(metadataString)){
            try
            {
                // The text is encoded as UTF-8 bytes before unmarshalling; a parse or encoding
                // failure is swallowed and the previous metadata stays.
                ByteArrayInputStream stream = new ByteArrayInputStream(metadataString.getBytes("UTF-8"));
                JAXBTools jaxbTools = new JAXBTools();
                // The result is cast to Metadata; any other type throws ClassCastException, which
                // this method doesn't catch.
                this.metadata = (Metadata)jaxbTools.unMarshal(stream, "smmd");
            } catch (JAXBException | UnsupportedEncodingException e)
            {
                
            }
        }
    }
    
    public CheckStatus getCheckStatus()
    {
        return checkStatus;
    }

    /**
     * checkStatus is in equals and hashCode while verifyReason is not, so two services that differ
     * only in their reason compare equal.
     */
    public void setCheckStatus(CheckStatus checkStatus)
    {
        this.checkStatus = checkStatus;
    }
    
    public String getVerifyReason()
    {
        return verifyReason;
    }

    public void setVerifyReason(String verifyReason)
    {
        this.verifyReason = verifyReason;
    }

    public Boolean getEnable()
    {
        return enable;
    }

    public void setEnable(Boolean enable)
    {
        this.enable = enable;
    }
	
    public Boolean getOffline()
    {
        return offline;
    }

    public void setOffline(Boolean offline)
    {
        this.offline = offline;
    }

    public SourceType getType()
    {
        return type;
    }

    public void setType(SourceType type)
    {
        this.type = type;
    }
    
    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public Boolean getIsBatch()
    {
        return isBatch;
    }

    public void setIsBatch(Boolean isBatch)
    {
        this.isBatch = isBatch;
    }

    /**
     * Returns the stored list itself, so changes made through it affect this object; mapInfos is
     * left out of equals and hashCode.
     */
    public List<MapInfo> getMapInfos()
    {
        return mapInfos;
    }

    public void setMapInfos(List<MapInfo> mapInfos)
    {
        this.mapInfos = mapInfos;
    }

    public List<String> getTags()
    {
        return tags;
    }

    public void setTags(List<String> tags)
    {
        this.tags = tags;
    }
    
    public List<IportalAuthorizeEntity> getAuthorizeSetting(){
        return authorizeSetting;
    }
    
    public void setAuthorizeSetting(List<IportalAuthorizeEntity> authorizeSetting){
        this.authorizeSetting = authorizeSetting;
    }


    public void setCreateTime(Long createTime)
    {
        this.createTime = createTime;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * Metadata is excluded from equals and hashCode, so replacing it leaves both unchanged.
     */
    public void setMetadata(Metadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Same rule as getCreateDate: a null updateTime gives null, otherwise a Date for those
     * milliseconds.
     */
    public Date getUpdateDate() {
        Date date = null;
        if (null != updateTime) {
            date = new Date(updateTime);
        }
        return date;
    }

    public void setUpdateTime(Long updateTime)
    {
        this.updateTime = updateTime;
    }
    
    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getProxiedUrl() {
        return proxiedUrl;
    }

    public void setProxiedUrl(String proxiedUrl) {
        this.proxiedUrl = proxiedUrl;
    }

    public List<ServiceSceneInfo> getScenes() {
        return scenes;
    }

    /**
     * Stores the given list as-is; scenes take part in equals and hashCode.
     */
    public void setScenes(List<ServiceSceneInfo> scenes) {
        this.scenes = scenes;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Set<String> getAddedMapNames() {
        return addedMapNames;
    }

    public void setAddedMapNames(Set<String> addedMapNames) {
        this.addedMapNames = addedMapNames;
    }

    public Set<String> getAddedSceneNames() {
        return addedSceneNames;
    }

    public void setAddedSceneNames(Set<String> addedSceneNames) {
        this.addedSceneNames = addedSceneNames;
    }
    
}
