/*
 * Describes one publish request: the data item id, type and coordinate type, the file name to
 * publish, and the target service id and type. It is a serializable value with a copy constructor,
 * a completeness check and a quoted text form.
 */
package com.torrerio.iserver.service.remotepublish.commontypes;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;

import java.io.Serializable;

public class PublisherParameter implements Serializable {

    private static final long serialVersionUID = 1023981374280882483L;
    /**
     * 数据项资源ID
     */
    public String dataID;
    /**
     * 发布资源的配置文件名，例如 data.sdb、data.inf
     */
    public String fileName;
    /**
     * 数据项资源类型
     */
    public DataItem.DataItemType dataType;

    /**
     * isFull does not look at this field, so a parameter counts as complete while this is still
     * null.
     */
    public DataItem.DataCoordType dataCoordType;
    /**
     * 发布服务的ID
     */
    public String serviceID;
    /**
     * 发布服务的类型
     */
    public DataServiceParameter.DataServiceType serviceType;

    public PublisherParameter() {

    }

    /**
     * Copies all six fields from param one by one; a null param throws NullPointerException.
     */
    public PublisherParameter(PublisherParameter param) {
        this.dataID = param.dataID;
        this.dataType = param.dataType;
        this.fileName = param.fileName;
        this.serviceID = param.serviceID;
        this.serviceType = param.serviceType;
        this.dataCoordType = param.dataCoordType;
    }

    /**
     * 判断参数是否完整
     */
    public boolean isFull() {
        // Every check runs and any failing one clears the flag: dataID, fileName and serviceID
        // must be non-null and non-empty, and dataType and serviceType must be non-null.
        boolean isFull = true;
        if (null == dataID || dataID.isEmpty()) {
            isFull = false;
        }
        if (null == dataType) {
            isFull = false;
        }
        if (null == fileName || fileName.isEmpty()) {
            isFull = false;
        }
        if (null == serviceID || serviceID.isEmpty()) {
            isFull = false;
        }
        if (null == serviceType) {
            isFull = false;
        }
        return isFull;
    }

    @Override
    public String toString() {
        // Null fields print as the text null, e.g. {'dataID':'null',...}.
        StringBuilder sb = new StringBuilder();
        sb.append("{'dataID':'");
        sb.append(dataID);
        sb.append("','dataType':'");
        sb.append(dataType);
        sb.append("','fileName':'");
        sb.append(fileName);
        sb.append("','serviceID':'");
        sb.append(serviceID);
        sb.append("','serviceType':'");
        sb.append(serviceType);
        sb.append("','dataCoordType':'");
        sb.append(dataCoordType);
        sb.append("'}");
        return sb.toString();
    }
}
