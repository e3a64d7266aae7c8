/*
 * Declares tag queries for six resource kinds (maps, services, apps, groups, data and scenes);
 * each takes the same TagSearchParameter type and returns a list of TagResult.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.TagResult;
import com.torrerio.iportal.web.commontypes.TagSearchParameter;

import java.util.List;

public interface TagComponent {


    List<TagResult> getMapTags(TagSearchParameter param);

    List<TagResult> getServiceTags(TagSearchParameter param);

    List<TagResult> getAppTags(TagSearchParameter param);

    List<TagResult> getGroupTags(TagSearchParameter param);

    List<TagResult> getDataTags(TagSearchParameter param);

    List<TagResult> getSceneTags(TagSearchParameter param);

}
