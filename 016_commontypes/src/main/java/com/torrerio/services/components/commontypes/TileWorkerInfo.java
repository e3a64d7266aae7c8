package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A tile worker of the distributed tile builder: who it is, where it is reached, its master and
 * whether it runs in the master's own process.
 */
public class TileWorkerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;

    public String name;

    public String address;

    public String hostName;

    public String ip;

    public int port;

    public String token;

    public String masterAddress;

    public boolean local;

    /**
     * Whether the worker is a member of a controllable cluster, which deploys the job data itself.
     */
    public boolean controllable;

    public TileWorkerInfo() {
    }

    /**
     * This goes through set, so a null source throws IllegalArgumentException here too.
     */
    public TileWorkerInfo(TileWorkerInfo info) {
        set(info);
    }

    /**
     * Takes the worker fields of info.
     */
    public void set(TileWorkerInfo info) {
        // Null is refused before any field is touched, so a failed call leaves this worker
        // unchanged.
        if (info == null) {
            throw new IllegalArgumentException();
        }
        // All ten fields are taken. A new field must be added here as well as to equals and
        // hashCode, or copies will lose it.
        this.id = info.id;
        this.name = info.name;
        this.address = info.address;
        this.hostName = info.hostName;
        this.ip = info.ip;
        this.port = info.port;
        this.token = info.token;
        this.masterAddress = info.masterAddress;
        this.local = info.local;
        this.controllable = info.controllable;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TileWorkerInfo)) {
            return false;
        }
        TileWorkerInfo t = (TileWorkerInfo) obj;
        // Every field takes part, token included. Two entries for the same worker with different
        // tokens are not equal.
        return new EqualsBuilder().append(id, t.id).append(name, t.name).append(address, t.address).append(hostName, t.hostName)
                .append(ip, t.ip).append(port, t.port).append(token, t.token).append(masterAddress, t.masterAddress)
                .append(local, t.local).append(controllable, t.controllable).isEquals();
    }

    @Override
    public int hashCode() {
        // hashCode uses the same fields as equals, so equal workers hash alike.
        return new HashCodeBuilder(1161, 1163).append(id).append(name).append(address).append(hostName).append(ip).append(port)
                .append(token).append(masterAddress).append(local).append(controllable).toHashCode();
    }
}
