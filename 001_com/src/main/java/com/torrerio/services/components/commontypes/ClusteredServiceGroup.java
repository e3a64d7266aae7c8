/*
 * Groups clustered service items around one base item. The copy constructor builds new objects for
 * the base and for each merged item.
 */
package com.torrerio.services.components.commontypes;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ClusteredServiceGroup {
  public List<ClusteredServiceItem> mergedItems = new LinkedList<ClusteredServiceItem>();
  public ClusteredServiceItem mergeBase;

  public ClusteredServiceGroup() {
  }

  public ClusteredServiceGroup(ClusteredServiceGroup input) {
    // input.mergeBase has the static type ClusteredServiceItem, so the overload that copies
    // serverId without splitting the name is the one called.
    mergeBase = new ClusteredServiceItem(input.mergeBase);
    // When the source list is null, the new group keeps its own empty LinkedList.
    if (null != input.mergedItems) {
      mergedItems = new LinkedList<ClusteredServiceItem>();
      // Each merged item is copied through the ClusteredServiceItem copy constructor, as mergeBase is.
      for (ClusteredServiceItem item : input.mergedItems) {
        mergedItems.add(new ClusteredServiceItem(item));
      }
    }

  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this,
        ToStringStyle.SHORT_PREFIX_STYLE);
  }
}
