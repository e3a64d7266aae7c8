/*
 * Collapses a Shiro authorization info's wildcard permissions into fewer, wider ones: permissions
 * that agree on every part except one are combined by taking the union of that one part.
 * mergeAuthorizationInfo resolves string permissions through the resolver given by
 * setPermissionResolver, so that setter must be called first. It then files each
 * WildcardPermission under one MerginKey per part via createKeys and addPermission.
 * mergeOverlapping merges each key's group with mergeParts and re-files the results until no group
 * grows, and the first member of each final group becomes the output.
 */
package com.torrerio.services.security;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.Permission;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.authz.permission.PermissionResolver;
import org.apache.shiro.authz.permission.PermissionResolverAware;

final class PermissionMerge implements PermissionResolverAware {

  private PermissionResolver resolver;

  SimpleAuthorizationInfo mergeAuthorizationInfo(AuthorizationInfo authorizationInfo) {
    SimpleAuthorizationInfo authorizationInfo1;
    if (authorizationInfo instanceof SimpleAuthorizationInfo) {
      // The given object is reused and altered in place: its object permissions are replaced and
      // its string permissions emptied.
      authorizationInfo1 = (SimpleAuthorizationInfo) authorizationInfo;
    } else {
      // Any other AuthorizationInfo is copied into a new SimpleAuthorizationInfo; only its roles
      // carry over directly, and the permissions are rebuilt below.
      authorizationInfo1 = new SimpleAuthorizationInfo();
      authorizationInfo1.setRoles(new LinkedHashSet<>(authorizationInfo.getRoles()));
    }
    Collection<Permission> objectPermissions = authorizationInfo.getObjectPermissions();
    Collection<String> stringPermissions = authorizationInfo.getStringPermissions();

    final int n = countPermissions(objectPermissions) + countPermissions(stringPermissions);
    final Map<MerginKey, Set<WildcardPermission>> wildcards = new HashMap<>(n);
    final Set<Permission> merged = new LinkedHashSet<>(n);
    final Set<Permission> result = new LinkedHashSet<>(merged.size());


    if (objectPermissions != null) {
      for (Permission permission : objectPermissions) {
        // Only WildcardPermission instances take part in merging; any other Permission goes
        // straight into the result unchanged.
        if (permission instanceof WildcardPermission) {
          addPermission(wildcards, (WildcardPermission) permission);
        } else {
          result.add(permission);
        }
      }
    }
    // Like objectPermissions, a null string permission collection is treated as empty.
    for (String perm : stringPermissions == null ? Collections.<String>emptySet() : stringPermissions) {
      // Each string becomes a Permission through the resolver, so setPermissionResolver must have
      // run before this method.
      Permission permission = resolver.resolvePermission(perm);
      if (permission instanceof WildcardPermission) {
        addPermission(wildcards, (WildcardPermission) permission);
      } else {
        result.add(permission);
      }
    }

    // Groups overlap, so the same permission can be the first member of several groups; the
    // LinkedHashSet keeps it once, as far as WildcardPermission.equals treats the copies as equal.
    merged.addAll(mergeOverlapping(wildcards).values().stream().map(iterable -> iterable.iterator().next()).collect(Collectors.toList()));

    // In iteration order, non-wildcard permissions come first, followed by the merged wildcards.
    result.addAll(merged);

    authorizationInfo1.setObjectPermissions(result);
    // Every string was already resolved into result above, so clearing them keeps Shiro from
    // resolving them a second time.
    authorizationInfo1.setStringPermissions(Collections.emptySet());
    return authorizationInfo1;
  }

  private static int countPermissions(Collection<?> col) {
    return col == null ? 0 : col.size();
  }


  /**
   * Merges each key's group into one permission, largest groups first, and files the results into
   * a fresh map. It recurses on that map while the pass both grew some group and produced a map
   * different from its input.
   */
  private Map<MerginKey, Set<WildcardPermission>> mergeOverlapping(Map<MerginKey, Set<WildcardPermission>> in) {
    Map<MerginKey, Set<WildcardPermission>> keyPermissions = new HashMap<>();
    Map.Entry<MerginKey, Set<WildcardPermission>>[] wildcards = in.entrySet().toArray(new Map.Entry[in.size()]);
    Arrays.sort(wildcards, SortBySizeComparator.INSTANCE);

    boolean changed = false;
    for (Map.Entry<MerginKey, Set<WildcardPermission>> wild : wildcards) {
      WildcardPermission merged = mergeParts(wild.getValue(), wild.getKey().index);
      // addPermission sits before the ||, so it still runs for every entry after changed has
      // become true.
      changed = addPermission(keyPermissions, merged) || changed;
    }
    if (changed && !keyPermissions.equals(in)) {
      return mergeOverlapping(keyPermissions);
    } else {
      return keyPermissions;
    }
  }


  private static class SortBySizeComparator implements Comparator<Map.Entry<MerginKey, Set<WildcardPermission>>> {
    private static final SortBySizeComparator INSTANCE = new SortBySizeComparator();

    @Override
    public int compare(Map.Entry<MerginKey, Set<WildcardPermission>> a, Map.Entry<MerginKey, Set<WildcardPermission>> b) {
      // Sorts by group size, largest first: an entry holding 3 permissions sorts before one
      // holding 1.
      return b.getValue().size() - a.getValue().size();
    }
  }

  /**
   * Builds a permission equal to the first member of wilds except at part index, which becomes the
   * union of that part across all members. Example: user:read:1 and user:edit:1 at index 1 give
   * user:read,edit:1. A single-member group is returned as the same object.
   */
  private static WildcardPermission mergeParts(Set<WildcardPermission> wilds, int index) {
    WildcardPermission first = wilds.iterator().next();
    if (wilds.size() == 1) {
      return first;
    }
    // Shallow copy of the part list: only the entry at index is replaced, and the other part sets
    // stay shared with first.
    List<Set<String>> parts = new LinkedList<>(first.getParts());
    Set<String> merged = new LinkedHashSet<>();
    for (WildcardPermission wild : wilds) {
      Set<String> part = wild.getParts().get(index);
      // A "*" in any member covers every value, so the merged part becomes just "*" and the
      // remaining members are not read.
      if (part.contains("*")) {
        // shortcut
        merged.clear();
        merged.add("*");
        break;
      }
      merged.addAll(part);
    }
    parts.set(index, merged);
    WildcardPermission permission = new WildcardPermission();
    permission.setParts(parts);
    return permission;
  }


  /**
   * Files the permission under one key per part. Returns whether any key's group gained a
   * second member.
   */
  private boolean addPermission(Map<MerginKey, Set<WildcardPermission>> keyPermissions, WildcardPermission permission) {
    MerginKey[] keys = createKeys(permission);
    boolean changed = false;
    for (MerginKey key : keys) {
      Set<WildcardPermission> old = keyPermissions.get(key);
      if (old == null) {
        old = new LinkedHashSet<>();
        keyPermissions.put(key, old);
      }
      // changed becomes true only when add inserted a new member into a group that already held
      // one; re-adding an equal permission leaves it false.
      changed |= old.add(permission) && old.size() > 1;
    }
    return changed;
  }

  @Override
  public void setPermissionResolver(PermissionResolver permissionResolver) {
    resolver = permissionResolver;
  }

  /**
   * Builds one key per part index. Each part's values are sorted and joined with ',', the parts
   * are joined with ':', and the part at that index is left blank. Example: user:edit,read:1
   * yields ":edit,read:1" at 0, "user::1" at 1 and "user:edit,read:" at 2, so permissions that
   * differ only in part 1 share "user::1" at 1.
   */
  private MerginKey[] createKeys(WildcardPermission permission) {
    List<Set<String>> parts = permission.getParts();

    String[] strings = new String[parts.size()];
    int i = 0;
    for (Set<String> part : parts) {
      String[] array = part.toArray(new String[part.size()]);
      // Sorting makes the key independent of value order, so {read,edit} and {edit,read} both give
      // "edit,read".
      Arrays.sort(array);
      strings[i++] = StringUtils.join(array, ',');
    }

    MerginKey[] keys = new MerginKey[strings.length];

    for (i = 0; i < strings.length; ++i) {
      String old = strings[i];
      strings[i] = "";
      keys[i] = new MerginKey(StringUtils.join(strings, ':'), i);
      // Restores the blanked part so that the next key still sees it.
      strings[i] = old;
    }
    return keys;
  }

  /**
   * Grouping key made of the permission text with one part blanked, plus the position of that
   * part; mergeParts unions the part at index.
   */
  private static class MerginKey {
    private final String key;
    private final int index;
    private final int hash;

    MerginKey(String key, int index) {
      this.key = key;
      this.index = index;
      // Both fields are final, so the hash is computed once; it uses the same two fields that
      // equals compares.
      hash = new HashCodeBuilder().append(key).append(index).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof MerginKey)) {
        return false;
      }
      if (obj == this) {
        return true;
      }
      MerginKey that = (MerginKey) obj;
      return this.key.equals(that.key) && this.index == that.index;
    }

    @Override
    public int hashCode() {
      return hash;
    }

    @Override
    public String toString() {
      return key + '_' + index;
    }
  }

}
