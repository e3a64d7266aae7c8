/*
 * Review outcome paired with the reviewer's reason.
 */
package com.torrerio.iportal.web.commontypes;

public class CheckInfo {
    public CheckStatus checkStatus;
    public String verifyReason;
}
