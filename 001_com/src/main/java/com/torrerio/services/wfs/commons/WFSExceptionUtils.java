/*
 * Copies an OGC exception's code, plus its locator when present, onto an exception report node
 * through a caller-supplied callback that performs the actual attribute writing.
 */
package com.torrerio.services.wfs.commons;

import com.torrerio.services.Node;
import com.torrerio.services.OGCException;

public class WFSExceptionUtils {

    public static void writeOGCException(OGCException e, Node exceptionNode, WriteAttributeAction writeAction) {
        // Without a code nothing is written, even when a locator is set.
        if (e.getCode() != null) {
            String[] attributeNames;
            String[] attributeValues;
            if (e.getLocator() == null) {
                attributeNames = new String[]{"code"};
                attributeValues = new String[]{e.getCode()};

            } else {
                attributeNames = new String[]{"code", "locator"};
                attributeValues = new String[]{e.getCode(), e.getLocator()};
            }
            writeAction.action(exceptionNode, attributeNames, attributeValues);
        }
    }

    /**
     * @brief 委托接口，负责将属性写入Exception报告节点
     */
    public interface WriteAttributeAction {
        /**
         * Receives attribute names and values matched by position.
         */
        void action(Node exceptionNode, String[] attributeNames, String[] attributeValues);
    }
}
