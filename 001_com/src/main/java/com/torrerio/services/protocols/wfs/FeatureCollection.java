/*
 * Keeps a list of feature members plus an overall bounding box. Each member is copied through the
 * FeatureMember copy constructor both when it is stored and when it is read back.
 */
package com.torrerio.services.protocols.wfs;

import com.torrerio.services.components.commontypes.Rectangle2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeatureCollection implements Serializable {

    private static final long serialVersionUID = -6081935062641555252L;

    /*所有要素的总包围盒*/
    public Rectangle2D bounds = new Rectangle2D(Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE);

    public List<FeatureMember> memberList = new ArrayList<FeatureMember>();

    public FeatureCollection() {
    }

    /**
     * Returns a copy, so setting type or id on the result leaves the stored member alone. The
     * property list, however, is shared with the stored member.
     */
    public FeatureMember get(int index) {
        return new FeatureMember(memberList.get(index));
    }

    public int size() {
        return memberList.size();
    }

    public void add(FeatureMember feature) {
        FeatureMember member = new FeatureMember(feature);
        memberList.add(member);
    }

    public void setMember(int i, FeatureMember member) {
        memberList.set(i, new FeatureMember(member));
    }

    /**
     * Later members shift down one index. An index out of range throws, as List.remove does.
     */
    public void remove(int i) {
        memberList.remove(i);
    }
}
