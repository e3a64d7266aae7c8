/*
 * Records, for one id, the service lists returned by two protocols when those lists disagree. The
 * copy constructor and copy() create new arrays that hold the same ServiceInfo references. equals
 * and hashCode compare the id and both arrays element by element.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

// 两种协议的结果不一样时产生争议，该类用来记录争议服务的信息。
public class ControversialInfo implements Serializable {
    private static final long serialVersionUID = 8337996625908315724L;
    public String id;
    // the results of the first protocol
    public ServiceInfo[] firstResults;
    // the results of the second protocol
    public ServiceInfo[] secondResults;

    /**
     * 浅复制ControversialInfo.
     * 
     * @param source Object
     */
    public ControversialInfo(ControversialInfo source) {
        // A null source is rejected with an IllegalArgumentException that carries no message.
        if (source == null) {
            throw new IllegalArgumentException();
        }
        this.id = source.id;
        // A null array stays null in the copy. A non-null one gets a new array of the same length,
        // so replacing a slot in one array does not affect the other, although the elements
        // themselves are shared.
        if (source.firstResults != null) {
            this.firstResults = new ServiceInfo[source.firstResults.length];
            System.arraycopy(source.firstResults, 0, this.firstResults, 0,
                    this.firstResults.length);
        }
        if (source.secondResults != null) {
            this.secondResults = new ServiceInfo[source.secondResults.length];
            System.arraycopy(source.secondResults, 0, this.secondResults, 0,
                    this.secondResults.length);
        }
    }

    /**
     * 默认构造函数.
     */
    public ControversialInfo() {}

    /**
     * 浅复制的实例方法.
     * 
     * @return 浅复制的新实例
     */
    public ControversialInfo copy() {
        return new ControversialInfo(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return preEqual(obj) && equalTo(obj);
    }

    private boolean preEqual(Object obj) {
        // The class extends Object directly, so this is always true and identity equality is never
        // used.
        return ControversialInfo.class.getSuperclass().equals(Object.class)
                || super.equals(obj);
    }

    private boolean equalTo(Object obj) {
        ControversialInfo other = null;
        if (obj instanceof ControversialInfo) {
            other = (ControversialInfo) obj;
        } else {
            return false;
        }
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.id, other.id);
        // EqualsBuilder compares arrays element by element through ServiceInfo.equals, so two
        // distinct arrays with equal contents match. A null array equals only another null.
        builder.append(this.firstResults, other.firstResults);
        builder.append(this.secondResults, other.secondResults);
        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.id);
        // Arrays are hashed by content as well, which keeps hashCode consistent with equals.
        builder.append(this.firstResults);
        builder.append(this.secondResults);
        return builder.toHashCode();
    }
}
