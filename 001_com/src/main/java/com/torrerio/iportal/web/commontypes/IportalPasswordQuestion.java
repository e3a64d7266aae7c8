/*
 * Pairs a user's password question with its answer.
 */
package com.torrerio.iportal.web.commontypes;

/**
 * 用户的密码问题和答案
 *
 */
public class IportalPasswordQuestion {

    public String pwdQuestion;
    public String pwdAnswer;
}
