/*
 * Holds a WCS service's version, identification and provider in public fields, with value-based
 * equality: equals compares the three fields, and hashCode combines the same three, so equal
 * instances hash alike.
 */
package com.torrerio.services.wcs;

import com.torrerio.services.ogc.ServiceIdentification;
import com.torrerio.services.ogc.ServiceProvider;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/***
 * WCS服务的描述信息
 * <p>WCS服务的描述信息对于用户来说非常有用。在WCS服务中，运用该类表示WCS服务的描述信息。
 * 该类定义了凡是WCS服务都包含的标准元素，例如，版本号、标识、提供者。</p>
 * */
public  class WCSConfig implements Serializable {

	/*WCS服务的版本号。*/
    public String version;
    /*WCS服务的标识信息。*/
    public ServiceIdentification identification;
    /*提供WCS服务的机构信息。*/
    public ServiceProvider provider;

    /**
     * 判断两个WCSConfig实例是否相等。
     * @param obj 待比较的对象
     * @return 如果两个实例是同一个实例，或者具有相同的属性值，则返回true，否者返回false。
     */
    public final boolean equals(Object obj) {
        // Null, and any object that is not a WCSConfig instance, compare unequal. Otherwise
        // EqualsBuilder compares the fields pair by pair with equals, and two null fields count as
        // equal.
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof WCSConfig)) {
            return false;
        }
        WCSConfig rhs = (WCSConfig) obj;
        return new EqualsBuilder()
                .append(this.version, rhs.version)
                .append(this.identification, rhs.identification)
                .append(this.provider, rhs.provider)
                .isEquals();
    }
    /**
     * 取得WCSConfig实例的hashCode。
     * @return 返回实例的hashCode。
     */
    public final int hashCode() {
        // 101 is the builder's starting value and 103 its multiplier. Hashing the same three
        // fields that equals compares keeps the two methods consistent.
        return new HashCodeBuilder(101, 103)
                .append(version)
                .append(identification)
                .append(provider)
                .toHashCode();
    }
}
