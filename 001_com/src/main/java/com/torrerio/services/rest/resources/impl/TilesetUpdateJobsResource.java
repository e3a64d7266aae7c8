/*
 * Exposes tileset export jobs as a REST list. GET returns the jobs held by the tile store manager,
 * narrowed by an optional TilesetExportJobInfo parsed from the request entity; POST registers a
 * new job. The nested JobFilter decides which jobs are kept: a job is kept unless the filter names
 * a source or target tile source that differs from the job's. Before a job is added, its scale
 * denominators are reordered largest first. The created job's id becomes both the child id and the
 * last segment of the child URL.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.TilesetExportJobInfo;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.tilesource.TileStoreManager;
import com.torrerio.services.tilesource.TilesetExportJob;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class TilesetUpdateJobsResource extends ManagerResourceBase {

	private TileStoreManager tileStoreManager;

	public TilesetUpdateJobsResource(Context context, Request request, Response response) {
		super(context, request, response);

		this.setSupportedOperations(util.supportedOperations("GET", "HEAD", "POST"));
		this.tileStoreManager = util.getTileStoreManager();
	}

	@Override
	public Object getResourceContent() {

		List<TilesetExportJob> jobs = this.tileStoreManager.getExportJobs();
		JobFilter filter = new JobFilter(util.getRequestEntityObject(this, TilesetExportJobInfo.class));
		List<TilesetExportJob> result = new ArrayList<TilesetExportJob>(jobs.size());

		// Builds a new list rather than changing the manager's list. A job is kept when filter
		// returns false, so with no filter entity every job is returned.
		for (TilesetExportJob tilesetExportJob : jobs) {
			if (filter.filter(tilesetExportJob) == false) {
				result.add(tilesetExportJob);
			}
		}

		return result;
	}

	@Override
	public Object getRequestEntityObject() {
		return super.getRequestEntityObject(TilesetExportJobInfo.class);
	}

	public void checkRequestEntityObjectValid(Object obj) {}

	@Override
	public PostResult createChild(Object childContnet) {

		TilesetExportJobInfo info = (TilesetExportJobInfo) childContnet;
		// 比例尺分母按从大到小排序
		List<Double> scales = Arrays.asList(ArrayUtils.toObject(info.scaleDenominators));
		// Sorting ascending and then reversing gives descending order, e.g. 5000, 1000000, 250000
		// becomes 1000000, 250000, 5000. The reordered array is written back into info before the
		// job is added.
		Collections.sort(scales);
		Collections.reverse(scales);
		info.scaleDenominators = ArrayUtils.toPrimitive(scales.toArray(new Double[scales.size()]));
		TilesetExportJob tileExportInfo = this.tileStoreManager.addExportJob(info);
		PostResult childRes = new PostResult();
		childRes.childContent = tileExportInfo;

		childRes.childID =  tileExportInfo.id;
		// The child URL is the current remaining URL followed by a slash and the job id, so it
		// points at the job just added.
		childRes.childUrl = getRemainingURL() + "/" + tileExportInfo.id;
		return childRes;
	}

	private static class JobFilter {
		private TilesetExportJobInfo<?, ?> filterInfo;

		public JobFilter(TilesetExportJobInfo<?, ?> parameter) {
			this.filterInfo = parameter;
		}

		/**
		 * 返回 true 表示该任务被过滤掉
		 */
		public boolean filter(TilesetExportJob item) {
			// With no filter parameters nothing is filtered out.
			if (this.filterInfo == null) {
				return false;
			}

			// The source tileset identifier is only compared when a source tile source info is
			// given and the identifier is not blank. A blank identifier matches any tileset of
			// that source.
			if (this.filterInfo.sourceTileSourceInfo != null) {
				if (!this.filterInfo.sourceTileSourceInfo.equals(item.info.sourceTileSourceInfo)) {
					return true;
				}
				if (StringUtils.isNotBlank(this.filterInfo.sourceTilesetIdentifier) && !this.filterInfo.sourceTilesetIdentifier.equals(item.info.sourceTilesetIdentifier)) {
					return true;
				}
			}

			// The same rule applies on the target side. A job must pass both the source and the
			// target checks to be kept.
			if (this.filterInfo.targetTileSourceInfo != null) {
				if (!this.filterInfo.targetTileSourceInfo.equals(item.info.targetTileSourceInfo)) {
					return true;
				}
				if (StringUtils.isNotBlank(this.filterInfo.targetTilesetIdentifier) && !this.filterInfo.targetTilesetIdentifier.equals(item.info.targetTilesetIdentifier)) {
					return true;
				}
			}

			return false;
		}
	}
}
