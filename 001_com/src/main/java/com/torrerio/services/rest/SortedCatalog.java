package com.torrerio.services.rest;

import java.util.List;

/**
 * 目录资源实现此接口时，其子资源按 getSortedNames 给出的顺序列出。
 */
public interface SortedCatalog {
    List<String> getSortedNames();
}
