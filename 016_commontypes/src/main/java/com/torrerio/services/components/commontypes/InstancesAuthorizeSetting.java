/*
 * Maps instance names to an authorization setting and to roles to add or remove. equals and
 * hashCode make the three name arrays order-free by sorting them in place with a comparator that
 * accepts null entries. They then compare or hash the arrays element by element; duplicates still
 * count.
 */
package com.torrerio.services.components.commontypes;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 实例和角色的授权映射关系类。 
 * 该类可以设置指定实例给指定角色用户授权，或者取消该角色用户的对实例的权限。
 * 
 */
public class InstancesAuthorizeSetting implements Serializable {
    private static final long serialVersionUID = -1491455391708690723L;

    /**
     * equals and hashCode share this comparator, so both sort in the same order.
     */
    private static final NullSupportComparator stringComparator = new NullSupportComparator();

    /**
     * @brief 设置实例名称数组，默认为空字符串数组。     
     *  
     * 获取或设置当前角色的已授权的实例名称。  
     */
    public String[] instances = new String[0];

    /**
     * @brief 设置目前指定实例对应角色的授权设置，默认为空。     
     * 
     * 获取或设置当前角色的授权设置。  
     */
    public AuthorizeSetting authorizeSetting;

    /**
     * @brief 实例要添加的角色，默认为空字符串数组。
     * 
     * 角色不能包含冒号(':')，该角色不得不被限制为Role的OGC限制。
     */
    public String[] addRoles = new String[0];

    /**
     * @brief 实例要移除的角色，默认为空字符串数组。
     * 
     * 角色不能包含冒号，该角色不得不被限制为Role的OGC限制。
     */
    public String[] removeRoles = new String[0];
    
    /**
     * 默认构造函数。
     */
    public InstancesAuthorizeSetting() {
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof InstancesAuthorizeSetting)) {
            return false;
        }
        InstancesAuthorizeSetting another = (InstancesAuthorizeSetting) obj;
        // Sorting happens in place on both objects, so comparing reorders their arrays. ["b","a"]
        // and ["a","b"] then both read ["a","b"] and match.
        if (this.instances != null && another.instances != null) {
            Arrays.sort(this.instances, stringComparator);
            Arrays.sort(another.instances, stringComparator);
            
            // The role arrays are sorted only inside this branch. When either instances array is
            // null, they are compared in their existing order.
            if (this.addRoles != null && another.addRoles != null) {
                Arrays.sort(this.addRoles, stringComparator);
                Arrays.sort(another.addRoles, stringComparator);
            }
            
            if (this.removeRoles != null && another.removeRoles != null) {
                Arrays.sort(this.removeRoles, stringComparator);
                Arrays.sort(another.removeRoles, stringComparator);
            }
        }
        return new EqualsBuilder()
        .append(this.authorizeSetting, another.authorizeSetting)
        .append(this.instances, another.instances)
        .append(this.addRoles, another.addRoles)
        .append(this.removeRoles, another.removeRoles)
        .isEquals();
    }

    @Override
    public int hashCode() {
        // Sorting before hashing makes the hash independent of element order, in line with equals
        // for arrays that equals sorted.
        if (this.instances != null) {
            Arrays.sort(this.instances, stringComparator);
        }
        if(this.addRoles != null){
            Arrays.sort(this.addRoles, stringComparator);
        }
        if(this.removeRoles != null){
            Arrays.sort(this.removeRoles, stringComparator);
        }
        return new HashCodeBuilder(1303220935, 1303220937)
                .append(this.authorizeSetting).append(this.instances)
                .append(this.addRoles).append(this.removeRoles)
                .toHashCode();
    }

    /**
     * 允许 null 元素的字符串比较器，null 排在非 null 之前。
     */
    private static class NullSupportComparator implements Comparator<String> {
        @Override
        public int compare(String s, String s1) {
            // Null sorts first: compare(null, "a") is -1, compare("a", null) is 1, and two nulls
            // give 0. Otherwise String.compareTo decides.
            return s != null ? s1 != null ? s.compareTo(s1) : 1 : s1 != null ? -1 : 0;
        }
    }
}
