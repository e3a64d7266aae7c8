/*
 * Keeps a tileset's versions as a single chain ordered from the original version, whose parent is
 * null, to the latest, with each later version naming the one before it as its parent. New
 * versions may only extend the latest one, and only the latest may be removed, so the chain never
 * branches. Lookups by name return copies, and getActualVersion walks the chain backwards to find
 * which version last changed a given tile.
 */
package com.torrerio.services.tilesource;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle2D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 瓦片集版本列表
 * <p>
 * 记录瓦片集的版本，及版本之间的父子链关系。
 * </p>
 * 此类为非线程安全类。
 */
public class TileVersionList {

    private List<TileVersion> versions = new ArrayList<TileVersion>();

    public TileVersionList() {
    }

    /**
     * A null or empty array leaves the list empty, which orderVersionChain rejects with "no
     * original version found", so this constructor needs at least one version; the no-argument
     * constructor skips that check.
     */
    public TileVersionList(TileVersion[] versions) {
        if (versions != null) {
            this.versions.addAll(Arrays.asList(versions));
        }
        orderVersionChain();
    }

    /**
     * 添加版本
     * 
     * @param version
     *            要添加的版本。若指定父版本，则必须为最新版本；未指定时自动以最新版本为父版本。
     */
    public void add(TileVersion version) {
        String parent = version.parent;
        // An explicit parent must exist and be the latest version; on an empty list get finds
        // nothing, so the first check throws.
        if (parent != null) {
            if (get(parent) == null) {
                throw new IllegalArgumentException("parent version " + parent + " does not exists");
            }
            String lastVersion = versions.get(versions.size() - 1).name;
            if (!parent.equals(lastVersion)) {
                throw new IllegalArgumentException("version " + parent + " has more than one child version");
            }
        } else {
            if (size() > 0) {
                // Example: with chain A, B, a version added without a parent gets parent B and is
                // appended as the latest, while on an empty list it keeps a null parent and
                // becomes the original; the passed object is changed in place.
                parent = versions.get(versions.size() - 1).name;
            }
            version.parent = parent;
        }

        versions.add(version);

        // For a version appended as the child of the latest one, the ordering leaves the list
        // unchanged.
        orderVersionChain();
    }

    /**
     * 删除版本。目前只支持删除最新的版本
     * 
     * @param version
     *            要删除的版本
     */
    public void remove(TileVersion version) {
        // contains and indexOf use TileVersion.equals, so the argument must match the stored
        // version in every field, not just by name.
        if (!versions.contains(version)) {
            throw new IllegalArgumentException("version " + version.name + " does not exists ");
        }
        if (versions.indexOf(version) != versions.size() - 1) {
            throw new IllegalArgumentException("it is not supported to remove a middile version ");
        }

        // Removing the last entry leaves the rest of the chain intact, so no reordering is needed.
        versions.remove(version);
    }

    /** 返回该版本列表中的版本数量 */
    public int size() {
        return versions.size();
    }

    /** 获取指定名字的版本 */
    public TileVersion get(String name) {
        TileVersion result = null;

        for (TileVersion version : versions) {
            if (version != null && version.name != null && version.name.equals(name)) {
                // Returns a copy, so edits to the result do not reach the list; replace is the way
                // to change a stored version.
                result = new TileVersion(version);
                break;
            }
        }

        return result;
    }

    /** 替换指定名字的版本 */
    public void replace(String name, TileVersion newVersion) {
        int index = indexOf(name);
        if (index == -1) {
            return;
        }

        // The new version takes the old slot directly, and neither chain order nor its parent link
        // is rechecked.
        versions.set(index, newVersion);
    }

    public TileVersion[] toArray() {
        TileVersion[] arrays = new TileVersion[versions.size()];
        arrays = versions.toArray(arrays);

        return arrays;
    }

    /**
     * 获取指定瓦片的实际有效版本
     * 
     * @param idx
     *            要查询的瓦片索引
     * @param level
     *            要查询的瓦片级别
     * @param tile
     *            要查询的瓦片
     * @return 返回实际有效的版本名称；若各版本均未更新此瓦片，则返回最初版本
     */
    public String getActualVersion(Point2D idx, int level, Tile tile) {
        // 检查版本
        if (tile.version == null) {
            // A tile without a version is pinned to the latest version's name, which changes the
            // passed tile.
            tile.version = getLastVersion().name;
        }
        if (!contain(tile.version)) {
            throw new IllegalArgumentException("tile version " + tile.version + " does not exists");
        }
        // 如果不存在更新，则返回实际的版本
        String updateVersion = null;
        // 从本版本连续查找父版本
        TileVersion version = get(tile.version);
        // Example: for chain A, B, C with the tile at C, if C's update does not cover the tile but
        // B's does, the loop stops at B and returns it; versions without an update are passed over
        // to their parent.
        while (version != null) {
            VersionUpdate update = version.update;
            if (update == null) {
                version = get(version.parent);
                continue;
            }
            if (update.tileUpdated(idx, level, tile)) {
                updateVersion = version.name;
                break;
            }
            // The walk ends when get finds no parent, which happens after the original version,
            // whose parent is null.
            version = get(version.parent);
        }
        // 如果没有查到，则最初版本必定是返回的版本
        if (updateVersion == null) {
            // When no version along the walk updated the tile, the tile's content dates from the
            // original version.
            updateVersion = getOriginalVersion().name;
        }
        return updateVersion;
    }

    /** 是否包含指定名称的版本 */
    public boolean contain(String name) {
        return get(name) != null;
    }

    /** 返回指定名字的版本在版本链中的索引 */
    public int indexOf(String name) {
        int result = -1;

        for (int i = 0; i < versions.size(); i++) {
            TileVersion version = versions.get(i);
            if (version != null && version.name != null && version.name.equals(name)) {
                result = i;
                break;
            }
        }

        return result;
    }

    /** 返回最初的版本 */
    public TileVersion getOriginalVersion() {
        TileVersion result = null;

        if (size() > 0) {
            result = versions.get(0);
        }

        return result;
    }

    /** 返回此列表中的最新版本 */
    public TileVersion getLastVersion() {
        TileVersion result = null;

        int size = versions.size();
        if (size > 0) {
            result = versions.get(size - 1);
        }

        return result;
    }

    /** 返回在指定范围中有更新的版本名称 */
    public List<String> queryUpdatedVersion(Rectangle2D queryBounds) {
        if (queryBounds == null) {
            throw new IllegalArgumentException("bounds null");
        }
        if (!queryBounds.isValid()) {
            throw new IllegalArgumentException("bounds not valid");
        }

        List<String> queryResult = new ArrayList<String>();
        // Versions are scanned in chain order, so names come back oldest first; versions without
        // an update or bounds are skipped.
        for (int i = 0, size = versions.size(); i < size; i++) {
            TileVersion version = versions.get(i);
            if (version == null || version.update == null || version.update.bounds == null) {
                continue;
            }
            // 查询范围是否有更新
            if (Rectangle2D.isIntersected(queryBounds, version.update.bounds)) {
                queryResult.add(version.name);
            }
        }

        return queryResult;
    }

    /**
     * 根据链表的特性，对版本队列进行排序
     */
    private void orderVersionChain() {
        // The ordering works on a copy, so removals during the walk do not disturb the current
        // list until the result replaces it at the end.
        List<TileVersion> rawVersions = new ArrayList<TileVersion>();
        List<TileVersion> orderedVersions = new ArrayList<TileVersion>();

        // 复制原始队列数据，用于排序
        rawVersions.addAll(versions);

        // 查找链头
        TileVersion firstVersion = null;
        int firstCount = 0;
        for (TileVersion version : rawVersions) {
            if (version.parent == null) {
                firstVersion = version;
                firstCount++;
            }
        }
        // Exactly one root is required, and an empty list counts as having none.
        if (firstCount == 0) {
            throw new IllegalStateException("no original version found");
        } else if (firstCount > 1) {
            throw new IllegalStateException("more than one original version found");
        }

        // 按链表顺序放入 ordered
        TileVersion versionInChain = firstVersion;
        while (rawVersions.size() > 0 && versionInChain != null) {
            orderedVersions.add(versionInChain);

            rawVersions.remove(versionInChain);
            String name = versionInChain.name;

            // Example: for [A, B with parent A, X with parent A] the walk takes A and then B,
            // finds no child of B while X remains, and throws, so a branch cannot survive
            // ordering.
            versionInChain = findChild(name, rawVersions);
            if (versionInChain == null && rawVersions.size() > 0) {
                throw new IllegalStateException("no child version of version " + name + " found ");
            }
        }

        versions = orderedVersions;
    }

    /** 在指定的版本列表中查找 parent 指定的版本的子版本 */
    private TileVersion findChild(String parent, List<TileVersion> versions) {
        TileVersion result = null;

        for (TileVersion version : versions) {
            // The first match wins, and because the comparison calls parent.equals, a version with
            // a null parent never matches.
            if (parent.equals(version.parent)) {
                result = version;
                break;
            }
        }

        return result;
    }
}
