/*
 * Describes an HSQLDB repository reached at a host and port, with a flag for whether to start the
 * database server and an output path. Fluent setters return the same instance, so defaultSetting
 * can chain them into localhost, port 10070 and startServer true. cloneForWorkerSetting derives a
 * worker copy that points at the same host and port but does not start a server, and equals and
 * hashCode give value semantics over the connection fields.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;
import com.torrerio.services.repository.WorkerSettingClonable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class HsqldbRepoSetting extends RepositorySetting implements WorkerSettingClonable {

    private static final long serialVersionUID = 2067314581843072002L;

    public static final int DEFAULT_PORT = 10070;
    public static final String DEFAULT_HOST = "localhost";
    public int port;
    public String host;
    public boolean startServer;

    public String outputpath;

    public HsqldbRepoSetting() {
        this.type = RepositoryType.Hsqldb;
    }

    /**
     * Each setter mutates this instance and returns it, so calls can be chained in any order.
     */
    public HsqldbRepoSetting port(int port) {
        this.port = port;
        return this;
    }

    public HsqldbRepoSetting host(String host) {
        this.host = host;
        return this;
    }

    public HsqldbRepoSetting startServer(boolean start) {
        this.startServer = start;
        return this;
    }

    public static String defaultHost() {
        return DEFAULT_HOST;
    }

    public static HsqldbRepoSetting defaultSetting() {
        return new HsqldbRepoSetting().host(defaultHost()).port(defaultPort()).startServer(true);
    }

    public static int defaultPort() {
        return DEFAULT_PORT;
    }


    @Override
    public RepositorySetting cloneForWorkerSetting() {
        // Copies only host and port and forces startServer to false; outputpath is not carried
        // over, so a setting with host h, port 10070, startServer true and outputpath p clones to
        // h, 10070, false, null.
        return new HsqldbRepoSetting().host(host).port(port).startServer(false);
    }

    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        if (!(obj instanceof HsqldbRepoSetting)) {
            return false;
        }
        HsqldbRepoSetting rhs = (HsqldbRepoSetting) obj;
        // Compares host, port, startServer, type and outputpath; hashCode below omits type, which
        // still keeps equal objects on equal hash codes.
        return new EqualsBuilder().append(host, rhs.host)
                .append(port, rhs.port)
                .append(startServer, rhs.startServer)
                .append(type, rhs.type)
                .append(outputpath,rhs.outputpath)
                .isEquals();

    }

    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    public int hashCode() {
        return new HashCodeBuilder(1614553, 1614555)
                .append(host
                       ).append(port).append(startServer).append(outputpath).toHashCode();
    }

    @Override
    public boolean shareable() {
        // Returns true, unlike the Caffeine and Ehcache settings.
        return true;
    }

    public HsqldbRepoSetting outputPath(String outputpath){
        this.outputpath = outputpath;
        return this;
    }
}
