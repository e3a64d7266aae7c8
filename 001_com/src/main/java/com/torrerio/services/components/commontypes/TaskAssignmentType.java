/*
 * Lists three task assignment kinds, with DEFAULT declared first.
 */
package com.torrerio.services.components.commontypes;

/**
 * 任务分配类型。
 */
public enum TaskAssignmentType {
    DEFAULT,
    GDP,
    CLOUD
}
