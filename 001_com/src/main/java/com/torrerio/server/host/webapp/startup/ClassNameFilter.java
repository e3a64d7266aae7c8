/*
 * Log4j filter that decides each event by whether the class name in its location contains any of
 * the |-separated fragments set through setClassNames. A match returns resultOnMatch, NEUTRAL by
 * default; anything else returns resultOnDismatch, DENY by default. The deprecated boolean setters
 * only map onto these two results.
 */
package com.torrerio.server.host.webapp.startup;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LocationInfo;
import org.apache.log4j.spi.LoggingEvent;

/**
 * 通过logging event的class name过滤log消息。
 * <p>
 * 类名匹配时返回 resultOnMatch，否则返回 resultOnDismatch。
 */
public class ClassNameFilter extends Filter {
    /**
     * 允许的类名片段，从文件中读入的时候，会按 | 被分解成多个，取或。
     */
    public String[] exps = new String[] {};

    private String  classNames;
    private boolean acceptOnMatch               = false;

    private boolean denyOnNotMatch              = true;
    private int     resultOnMatch               = Filter.NEUTRAL;
    private int     resultOnDismatch            = Filter.DENY;

    public void setClassNames(String classNames) {
        this.classNames = classNames;
        if (classNames != null) {
            // Fragments are plain substrings: "Foo|bar.Baz" yields {"Foo", "bar.Baz"}, and an
            // empty fragment, as from "a||b", matches every class name.
            this.exps = classNames.split("\\|");
        } else {
            this.exps = new String[] {};
        }
    }

    public String getClassNames() {
        return classNames;
    }

    /**
     * 如果 event class name 匹配class name，是否允许过滤器通过。
     */
    @Deprecated
    public void setAcceptOnMatch(boolean acceptOnMatch) {
        // true gives ACCEPT and false gives NEUTRAL; a later setResultOnMatch overrides this
        // without changing acceptOnMatch.
        this.resultOnMatch = acceptOnMatch ? Filter.ACCEPT : Filter.NEUTRAL;
        this.acceptOnMatch = acceptOnMatch;
    }

    @Deprecated
    public boolean isAcceptOnMatch() {
        return acceptOnMatch;
    }

    /**
     * 如果 event class name 不匹配class name，是否拒绝通过。
     */
    @Deprecated
    public void setDenyOnNotMatch(boolean denyOnNotMatch) {
        // true gives DENY and false gives NEUTRAL, with the same override rule through
        // setResultOnDismatch.
        this.resultOnDismatch = denyOnNotMatch ? Filter.DENY : Filter.NEUTRAL;
        this.denyOnNotMatch = denyOnNotMatch;
    }

    @Deprecated
    public boolean isDenyOnNotMatch() {
        return denyOnNotMatch;
    }

    @Override
    public int decide(LoggingEvent event) {
        return matches(event) ? resultOnMatch : resultOnDismatch;
    }

    private boolean matches(LoggingEvent event) {
        LocationInfo info = event.getLocationInformation();
        // Events with no location or class name count as no match, so with default settings they
        // are denied.
        if (info == null) {
            return false;
        }

        String className = info.getClassName();
        if (className == null) {
            return false;
        }
        // With no fragments nothing matches, so every event gets resultOnDismatch.
        for (String exp : exps) {
            if (className.indexOf(exp) != -1) {
                return true;
            }
        }
        return false;
    }

    public int getResultOnMatch() {
        return resultOnMatch;
    }

    public void setResultOnMatch(int resultOnMatch) {
        this.resultOnMatch = resultOnMatch;
    }

    public int getResultOnDismatch() {
        return resultOnDismatch;
    }

    public void setResultOnDismatch(int resultOnDismatch) {
        this.resultOnDismatch = resultOnDismatch;
    }
}
