package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;

import java.util.List;

/**
 * User account operations for the portal; the openId methods address users by their WeChat open id
 * rather than by user name.
 */
public interface IportalSecurityComponent {

    /**
     * 添加用户
     *
     * @param user
     * @return
     */
    public boolean addUserInfo(IportalUser user);

    /**
     * 通过用户名得到用户
     *
     * @param userName
     * @return
     */
    public IportalUser getUserInfo(String userName);

    /**
     * 更新用户
     *
     * @param user
     * @return
     */
    public boolean updateUserInfo(IportalUser user);

    /**
     * 判断昵称是否已被注册
     *
     * @param nickname
     * @return
     */
    public boolean isNicknameRegistered(String nickname);

    /**
     * 更新微信用户的邮箱
     *
     * @param openId
     * @param email
     * @return
     */
    public boolean updateEmail(String openId, String email);

    /**
     * 根据微信openid更新微信用户的昵称
     *
     * @param openId
     * @param nickname
     * @return
     */
    public boolean updateNickname(String openId, String nickname);

    /**
     * 根据查询条件，得到满足查询条件的一批用户
     *
     * @param param
     * @return
     */
    List<IportalUser> getUserInfos(UserSearchParameter param);

    /**
     * 更新用户的密码问题
     *
     * @param userName
     * @param newPassword
     * @return
     */
    boolean updatePasswordQuestion(String userName, String newPassword);
}
