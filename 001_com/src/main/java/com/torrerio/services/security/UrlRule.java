/*
 * Holds a URL rule: an id, a URL template and the permission names it requires. The copy
 * constructor and copy() give a new rule with its own permissions array, so editing one rule's
 * array leaves the other's unchanged. A null array stays null in the copy.
 */
package com.torrerio.services.security;

public class UrlRule {
    public String id;
    
    public String template;
    public String[] permissions;
    
    public UrlRule() {
    }
    
    public UrlRule(UrlRule urlRule) {
        if (urlRule == null) {
            throw new IllegalArgumentException("urlRule null");
        }
        this.id = urlRule.id;
        this.template = urlRule.template;
        if (urlRule.permissions != null) {
            int nameSize = urlRule.permissions.length;
            this.permissions = new String[nameSize];
            System.arraycopy(urlRule.permissions, 0, this.permissions, 0, nameSize);
        }
    }

    public UrlRule copy() {
        return new UrlRule(this);
    }
}
