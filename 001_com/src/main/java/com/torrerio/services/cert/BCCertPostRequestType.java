/*
 * Lists the kinds of certificate POST request; IMPORT is the only one.
 */
package com.torrerio.services.cert;

public enum BCCertPostRequestType {
    IMPORT //导入证书
}
