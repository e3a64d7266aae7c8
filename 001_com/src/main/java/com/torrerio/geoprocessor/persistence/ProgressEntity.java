package com.torrerio.geoprocessor.persistence;

/**
 * 任务的进度信息；运行中任务的进度由 RunningContext.getProgressAsXml 给出
 */
public class ProgressEntity {
}
