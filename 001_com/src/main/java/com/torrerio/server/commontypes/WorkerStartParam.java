/*
 * Holds the settings a worker process is started with: its ports, web context path, base URI,
 * application context XML location, output file path, worker ID, the local IP it registers with
 * and its JVM parameters. Seven fields carry an @OptionKeyStr key string, while localIp and
 * jvmParam carry none. The copy constructor copies every field, and equals and hashCode compare
 * and hash the same nine fields, so two equal objects always produce the same hash.
 */
package com.torrerio.server.commontypes;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * worker启动参数
 * 
 */
public class WorkerStartParam {
    /**
     * worker的端口参数 
     */
    @OptionKeyStr(str = "jettyPort")
    public String port;
    /**
     * 简短rpc调用的端口
     */
    @OptionKeyStr(str = "remotePort")
    public String remotePort;

    /**
     * 作为webapp需要的pathcontext
     */
    
    @OptionKeyStr(str = "contextPath")
    public String contextPath;
    /**
     * baseUri
     */
    @OptionKeyStr(str = "baseUri")
    public String baseUri;

    /**
     * applicationContext的配置文件路径
     */
    @OptionKeyStr(str = "applicationXMLLocation")
    public String applicationXMLLocation;
    
    /**
     * worker输出文件路径
     */
    @OptionKeyStr(str = "workerOutFilePath")
    public String workerOutFilePath;
    /**
     * worker启动ID
     */
    @OptionKeyStr(str = "workerId")
    public String workerId;
    /**
     * 当前选择注册的的网卡信息
     */
    public String localIp;
    /**
     * java虚拟机机参数
     */
    public JavaVMParam jvmParam;

    public WorkerStartParam() {
    }

    /**
     * The source must not be null; a null argument throws IllegalArgumentException before any
     * field is read.
     */
    public WorkerStartParam(WorkerStartParam param) {
        if (param == null) {
            throw new IllegalArgumentException();
        }
        port = param.port;
        remotePort = param.remotePort;
        contextPath = param.contextPath;
        baseUri = param.baseUri;
        applicationXMLLocation = param.applicationXMLLocation;
        workerOutFilePath = param.workerOutFilePath;
        // A null jvmParam stays null. Otherwise a new JavaVMParam is built from the source's, so
        // the copy does not hold the same JavaVMParam instance as the source.
        if (param.jvmParam != null) {
            jvmParam = new JavaVMParam(param.jvmParam);
        }
        workerId = param.workerId;
        localIp = param.localIp;
    }

    @Override
    public int hashCode() {
        // The fields are appended in a different order than in equals. That changes the hash value
        // but not its consistency with equals, which needs only the same set of fields.
        return new HashCodeBuilder().append(port)
                                    .append(remotePort)
                                    .append(contextPath)
                                    .append(baseUri)
                                    .append(jvmParam)
                                    .append(applicationXMLLocation)
                                    .append(workerOutFilePath)
                                    .append(workerId)
                                    .append(localIp)
                                    .build();
    }

    @Override
    public boolean equals(Object obj) {
        if ( this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because this is an instanceof test, an instance of a subclass can compare equal to a
        // WorkerStartParam with the same field values.
        if ( ! (obj instanceof WorkerStartParam)) {
            return false;
        }
        WorkerStartParam param = (WorkerStartParam) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(this.port,                         param.port);
        eb.append(this.remotePort,                   param.remotePort);
        eb.append(this.contextPath,                  param.contextPath);
        eb.append(this.baseUri,                      param.baseUri);
        // The jvmParam comparison relies on JavaVMParam's own equals.
        eb.append(this.jvmParam,                     param.jvmParam);
        eb.append(this.applicationXMLLocation,       param.applicationXMLLocation);
        eb.append(this.workerOutFilePath,            param.workerOutFilePath);
        eb.append(this.workerId,                     param.workerId);
        eb.append(this.localIp,                      param.localIp);

        return eb.build();
    }

    @Override
    public String toString() {
        // The reflection-based output also lists localIp and jvmParam, which have no option key.
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }
}
